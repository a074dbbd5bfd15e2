/*
 * Small working replacement for the indicator tab layout library, which no registry here serves:
 * what a tab strip asks of its pager's adapter.
 */
package com.belvizo.indicatortablayout;

public interface IFTabAdapter {
    boolean isEnableBadge(int position);

    int getIcon(int position);

    int getIconBlack(int position);

    int getIconWhite(int position);

    String getTitle(int position);
}
