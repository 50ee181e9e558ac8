package com.prirero.android.models.block;

/** Content of the block kinds that read nothing but the title (separators, and kinds whose own content is not in this build). */
public class TitleContent extends BlockContent {

    private static final long serialVersionUID = 6107153385027455517L;
}
