/*
 * Five click callbacks with no result, plus showDetail, which receives a MobileGamesDetail to
 * display. Only onAvatarClick carries a selection string.
 */
package gamemenu;

import sgt.o8app.entity.MobileGamesDetail;

/**
 * The fish lobby's clicks: the bound views of its layout, and a game icon.
 */
public interface MobileGameDetailView {

    void onOverlayClick();

    void onActionClick();

    void onTableClick();

    void onBackClick();

    void onAvatarClick(String selection);

    void showDetail(MobileGamesDetail detail);
}
