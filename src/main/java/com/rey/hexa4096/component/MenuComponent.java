/*
 * Shows and hides a menu overlay whose child items animate in and out, and passes each item click
 * to an OnActionListener as the clicked view's id. Visible children alternate between the first
 * and second item animations, and hidden children are skipped. On an animated hide, the overlay
 * becomes GONE when the first visible child's animation ends, or at once when no child is visible.
 */
package com.rey.hexa4096.component;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rey.hexa4096.R;
import com.rey.hexa4096.db.Hexa4096Database;
import com.rey.hexa4096.widget.MenuView;

public class MenuComponent {

    public interface OnActionListener {
        public void onMenuClick(int id);
    }

    Hexa4096Database mDatabase;
    Context mContext;
    private OnActionListener mActionListener;

    @BindView(R.id.ll_menu) LinearLayout ll_menu;
    @BindView(R.id.mv_achievement) MenuView mv_achievement;
    @BindView(R.id.mv_leaderboard) MenuView mv_leaderboard;
    @BindView(R.id.mv_tutorial) MenuView mv_tutorial;

    /**
     * Binding comes first and throws if root lacks any of the four views.
     */
    public MenuComponent(Activity activity, Hexa4096Database db, View root, OnActionListener actionListener) {
        ButterKnife.bind(this, root);
        mDatabase = db;
        mContext = activity;
        mActionListener = actionListener;
    }

    public void showMenu(boolean bImmediate) {
        ll_menu.setVisibility(View.VISIBLE);

        // The entrance is deferred to a pre-draw callback that removes itself, so it runs once
        // after layout for each call.
        if (!bImmediate) {
            ViewTreeObserver vto = ll_menu.getViewTreeObserver();
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    ViewTreeObserver obs = ll_menu.getViewTreeObserver();
                    obs.removeOnPreDrawListener(this);

                    int count = ll_menu.getChildCount();
                    // toggle flips only on visible children: with A visible, B GONE and C visible,
                    // A gets item_in_first and C gets item_in_second.
                    boolean toggle = true;
                    for (int i=0; i < count; i++) {
                        View v = ll_menu.getChildAt(i);
                        if (v.getVisibility() == View.VISIBLE) {
                            Animation animation = AnimationUtils.loadAnimation(mContext, toggle ? R.anim.item_in_first : R.anim.item_in_second);
                            toggle = !toggle;
                            v.startAnimation(animation);
                        }
                    }
                    return false;
                }
            });
        }
    }

    public void hideMenu(boolean bImmediate) {
        if (bImmediate) {
            ll_menu.setVisibility(View.GONE);
        } else {
            boolean toggle = true;
            // bFirst marks the first visible child, and only that child's animation carries the
            // listener that hides the layout.
            boolean bFirst = true;
            int count = ll_menu.getChildCount();
            for (int i=0; i < count; i++) {
                View v = ll_menu.getChildAt(i);
                if (v.getVisibility() == View.VISIBLE) {
                    Animation animation = AnimationUtils.loadAnimation(mContext, toggle ? R.anim.item_out_first : R.anim.item_out_second);
                    toggle = !toggle;
                    if (bFirst) {
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                ll_menu.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {}
                        });
                        bFirst = false;
                    }
                    v.startAnimation(animation);
                }
            }

            // If bFirst is still true, no visible child was found and no end listener will fire,
            // so the layout is hidden directly.
            if (bFirst) {
                ll_menu.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns true if the menu was visible and is now hiding; since GONE is set only when the
     * animation ends, a press mid-animation also returns true and restarts the hide.
     */
    public boolean handleBackPressed() {
        boolean hide = (ll_menu.getVisibility() == View.VISIBLE);
        if (hide) {
            hideMenu(false);
        }
        return hide;
    }

    @OnClick(R.id.ll_menu)
    void onMenuLayoutClick() {
        hideMenu(false);
    }

    /**
     * The listener is told before the hide starts, and receives the clicked view's resource id.
     */
    @OnClick(R.id.mv_achievement)
    void onAchievementClick() {
        mActionListener.onMenuClick(R.id.mv_achievement);
        hideMenu(false);
    }

    @OnClick(R.id.mv_leaderboard)
    void onLeaderboardClick() {
        mActionListener.onMenuClick(R.id.mv_leaderboard);
        hideMenu(false);
    }

    @OnClick(R.id.mv_tutorial)
    void onTutorialClick() {
        mActionListener.onMenuClick(R.id.mv_tutorial);
        hideMenu(false);
    }
}
