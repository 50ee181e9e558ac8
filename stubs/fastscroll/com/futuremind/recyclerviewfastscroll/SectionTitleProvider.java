// Stand-in for futuremind recycler-fast-scroll's SectionTitleProvider (com.futuremind.recyclerviewfastscroll), called members only.
package com.futuremind.recyclerviewfastscroll;

/** An adapter that names the section of a position, shown while fast scrolling. */
public interface SectionTitleProvider {

    String getSectionTitle(int position);
}
