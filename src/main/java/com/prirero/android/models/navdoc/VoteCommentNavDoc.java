package com.prirero.android.models.navdoc;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The screen of an interactive session's votes and comments ("votecomment_nav"); its data source
 * gives the interactive session, and the comment box inside it takes its theme from it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VoteCommentNavDoc extends NavDoc {

    private static final long serialVersionUID = 3301874460981327095L;
}
