/*
 * Runs a confirmation overlay whose content and button actions depend on an integer confirm id.
 * showConfirm fills the message and two option buttons for that id and stores the id as the tag of
 * ll_confirm; unless told to be immediate, it animates the parts in on the next draw. The click
 * handlers read that tag back to choose an OnActionListener callback. Ids 1 and 4 get yes/no
 * options, while ids 2 and 3 get two share options plus an extra row with a store-page option and
 * a dismiss option.
 */
package com.rey.hexa4096.component;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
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
import com.rey.hexa4096.widget.BackgroundTextView;
import com.rey.hexa4096.widget.MenuView;
import com.rey.hexa4096.widget.TypefaceManager;

public class ConfirmComponent {

    private Hexa4096Database mDatabase;
    private Context mContext;
    private OnActionListener mActionListener;

    @BindView(R.id.ll_confirm) LinearLayout ll_confirm;
    @BindView(R.id.btv_confirm_msg)BackgroundTextView btv_confirm_msg;
    @BindView(R.id.mv_confirm_opt1) MenuView mv_confirm_opt1;
    @BindView(R.id.mv_confirm_opt2) MenuView mv_confirm_opt2;
    @BindView(R.id.ll_confirm_additional) LinearLayout ll_confirm_additional;
    @BindView(R.id.mv_confirm_opt3) MenuView mv_confirm_opt3;
    @BindView(R.id.mv_confirm_opt4) MenuView mv_confirm_opt4;

    /**
     * root must contain every bound view, since ButterKnife.bind throws on a missing one; binding
     * comes before the typeface calls because they use the bound fields.
     */
    public ConfirmComponent(Hexa4096Database db, View root, OnActionListener actionListener) {
        mDatabase = db;
        mContext = root.getContext();
        ButterKnife.bind(this, root);
        btv_confirm_msg.setTypeface(TypefaceManager.getTypeface("fonts/Roboto-Bold.ttf"));
        mv_confirm_opt1.setTypeface(TypefaceManager.getTypeface("fonts/Roboto-Bold.ttf"));
        mv_confirm_opt2.setTypeface(TypefaceManager.getTypeface("fonts/Roboto-Bold.ttf"));
        mActionListener = actionListener;
    }

    public void showConfirm(int confirmId, String msg, boolean bImmediate) {
        // The tag carries the confirm id to onOpt1Click and onOpt2Click, which cast it back to
        // int, so showConfirm must run before any option can be clicked.
        ll_confirm.setTag(confirmId);
        btv_confirm_msg.setText(msg);

        ll_confirm.setVisibility(View.VISIBLE);

        // An id outside 1 to 4 matches no case, so all of these stay 0 and the extra row is
        // hidden.
        int msgColor = 0;
        int buttonColor = 0;
        int buttonCancelColor = 0;
        int button1Image = 0;
        int button2Image = 0;
        int button1Text = 0;
        int button2Text = 0;
        boolean bShowAdditionalOpt = false;

        switch (confirmId) {
            case 1:
            case 4:
                msgColor = R.color.confirm_message_background;
                buttonColor = R.drawable.bg_confirm_option;
                buttonCancelColor = R.drawable.bg_confirm_option;
                button1Text = R.string.confirm_yes;
                button2Text = R.string.confirm_no;
                button1Image = R.drawable.ic_yes;
                button2Image = R.drawable.ic_no;
                break;

            case 2:
            case 3:
                // Ids 2 and 3 share their buttons and differ only in the message background.
                if (confirmId == 2) {
                    msgColor = R.color.confirm_win_background;
                } else {
                    msgColor = R.color.confirm_lose_background;
                }
                buttonColor = R.drawable.bg_share_first;
                buttonCancelColor = R.drawable.bg_share_second;
                button1Text = R.string.confirm_share;
                button2Text = R.string.confirm_share;
                button1Image = R.drawable.ic_share_first;
                button2Image = R.drawable.ic_share_second;
                bShowAdditionalOpt = true;
                break;
        }

        btv_confirm_msg.setTextColor(mContext.getResources().getColor(R.color.confirm_message_text));
        btv_confirm_msg.setBackgroundColor(msgColor);
        mv_confirm_opt1.setBackgroundColor(buttonColor);
        mv_confirm_opt2.setBackgroundColor(buttonCancelColor);
        mv_confirm_opt1.setText(button1Text);
        mv_confirm_opt2.setText(button2Text);
        mv_confirm_opt1.setIcon(button1Image);
        mv_confirm_opt2.setIcon(button2Image);

        // opt3 is shown only when the stored game count exceeds 2: a count of 3 shows it, a count
        // of 2 sets it GONE; opt4's visibility is not changed here.
        ll_confirm_additional.setVisibility(bShowAdditionalOpt?View.VISIBLE:View.GONE);
        if (bShowAdditionalOpt) {
            mv_confirm_opt3.setVisibility(mDatabase.getGameCount()>2?View.VISIBLE:View.GONE);
        }

        // With bImmediate the views simply appear; otherwise animation waits for a pre-draw
        // callback so it starts once the newly visible layout has been measured.
        if (!bImmediate) {
            ViewTreeObserver vto = ll_confirm.getViewTreeObserver();
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    ViewTreeObserver obs = ll_confirm.getViewTreeObserver();
                    // The listener removes itself, so the entrance runs once per showConfirm call;
                    // returning false below cancels the current draw pass.
                    obs.removeOnPreDrawListener(this);

                    Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.confirm_message_in);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        // The text colours are saved and made transparent for the length of the
                        // message animation, then restored, so the text is invisible while the
                        // message view animates.
                        ColorStateList memo;
                        @Override
                        public void onAnimationStart(Animation animation) {
                            memo = btv_confirm_msg.getTextColors();
                            btv_confirm_msg.setTextColor(Color.TRANSPARENT);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            btv_confirm_msg.setTextColor(memo);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {}
                    });
                    btv_confirm_msg.startAnimation(animation);

                    // opt1 and opt3 use item_in_first, while opt2 and opt4 use item_in_second.
                    animation = AnimationUtils.loadAnimation(mContext, R.anim.item_in_first);
                    mv_confirm_opt1.startAnimation(animation);
                    animation = AnimationUtils.loadAnimation(mContext, R.anim.item_in_second);
                    mv_confirm_opt2.startAnimation(animation);

                    // The extra row is animated only when shown, and opt3 only when it is itself
                    // visible.
                    if (ll_confirm_additional.getVisibility() == View.VISIBLE) {
                        if (mv_confirm_opt3.getVisibility() == View.VISIBLE) {
                            animation = AnimationUtils.loadAnimation(mContext, R.anim.item_in_first);
                            mv_confirm_opt3.startAnimation(animation);
                        }
                        animation = AnimationUtils.loadAnimation(mContext, R.anim.item_in_second);
                        mv_confirm_opt4.startAnimation(animation);
                    }

                    return false;
                }
            });
        }
    }

    /**
     * With bImmediate the overlay disappears at once; otherwise it stays VISIBLE until the message
     * animation ends, and that listener then hides it and restores the text colour.
     */
    public void hideConfirm(boolean bImmediate) {
        if (bImmediate) {
            ll_confirm.setVisibility(View.GONE);
        } else {

            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.confirm_message_out);
            animation.setAnimationListener(new Animation.AnimationListener() {
                ColorStateList memo;
                @Override
                public void onAnimationStart(Animation animation) {
                    memo = btv_confirm_msg.getTextColors();
                    btv_confirm_msg.setTextColor(Color.TRANSPARENT);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ll_confirm.setVisibility(View.GONE);
                    btv_confirm_msg.setTextColor(memo);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
            btv_confirm_msg.startAnimation(animation);

            animation = AnimationUtils.loadAnimation(mContext, R.anim.item_out_first);
            mv_confirm_opt1.startAnimation(animation);
            animation = AnimationUtils.loadAnimation(mContext, R.anim.item_out_second);
            mv_confirm_opt2.startAnimation(animation);

            // Here opt3 is animated whenever the row is visible, whatever its own visibility.
            if (ll_confirm_additional.getVisibility() == View.VISIBLE) {
                animation = AnimationUtils.loadAnimation(mContext, R.anim.item_out_first);
                mv_confirm_opt3.startAnimation(animation);

                animation = AnimationUtils.loadAnimation(mContext, R.anim.item_out_second);
                mv_confirm_opt4.startAnimation(animation);
            }
        }
    }

    /**
     * Returns true when the overlay was visible, so the caller can consume the back press.
     * Visibility changes only at the end of the hide animation, so a press during that animation
     * also returns true and starts the hide again.
     */
    public boolean handleBackPressed() {
        boolean hide = (ll_confirm.getVisibility() == View.VISIBLE);
        if (hide) {
            hideConfirm(false);
        }
        return hide;
    }

    /**
     * Tapping the overlay itself dismisses it without notifying the listener.
     */
    @OnClick(R.id.ll_confirm)
    void onConfirmLayoutClick() {
        hideConfirm(false);
    }

    /**
     * Hides first, then dispatches on the stored id: 1 calls onRestart, 4 onTutorialSkip, and 2 or
     * 3 onShareScore; any other id only hides.
     */
    @OnClick(R.id.mv_confirm_opt1)
    void onOpt1Click() {
        hideConfirm(false);

        int id = (int) ll_confirm.getTag();
        if (id == 1) {
            mActionListener.onRestart();
        } else if (id == 4) {
            mActionListener.onTutorialSkip();
        } else if (id == 2 || id == 3) {
            mActionListener.onShareScore();
        }
    }

    /**
     * For ids 1 and 4 this is the "no" option and only hides; for 2 and 3 it shares, like option
     * 1.
     */
    @OnClick(R.id.mv_confirm_opt2)
    void onOpt2Click() {
        hideConfirm(false);

        int id = (int) ll_confirm.getTag();
        if (id == 2 || id == 3) {
            mActionListener.onShareScore();
        }
    }

    /**
     * Opens the app's own store page through a market URI; if that launch throws, as when no app
     * handles the URI, it falls back to the web store page shown through a chooser.
     */
    @OnClick(R.id.mv_confirm_opt3)
    void onOpt3Click() {
        hideConfirm(false);

        try {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + mContext.getPackageName())));
        } catch (Exception e1) {
            mContext.startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + mContext.getPackageName())), mContext.getString(R.string.store_chooser_title)));
        }
    }

    /**
     * Dismiss-only option in the extra row.
     */
    @OnClick(R.id.mv_confirm_opt4)
    void onOpt4Click() {
        hideConfirm(false);
    }

    /**
     * Each callback runs after the hide animation has already started.
     */
    public interface OnActionListener {
        public void onRestart();
        public void onShareScore();
        public void onTutorialSkip();
    }

}
