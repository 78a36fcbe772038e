/*
 * Runs the game screen's profile bar: current and best score, a floating "+N" gain, the undo
 * count, sound and music toggles, login visibility and screenshot sharing. The constructor binds
 * the views and loads their starting state from Hexa4096Database. After that the host pushes
 * updates through setScore, setUndo and showBestScore. Button clicks are either forwarded to
 * OnActionListener or handled here for share, sound and music. Sharing needs storage permission.
 * When the permission is missing, it requests code 1005 and marks the share as pending, and the
 * host must then forward onRequestPermissionsResult to finish it. The screenshot is taken on the
 * UI thread, written to a PNG in the background, and then offered through a share chooser.
 */
package com.rey.hexa4096.component;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.plus.model.people.Person;
import com.rey.hexa4096.R;
import com.rey.hexa4096.db.Hexa4096Database;
import com.rey.hexa4096.widget.AvatarView;
import com.rey.hexa4096.widget.GameView;
import com.rey.hexa4096.widget.MenuView;
import com.rey.hexa4096.widget.ScoreView;
import com.rey.hexa4096.widget.TypefaceManager;

import java.io.File;
import java.io.FileOutputStream;

public class ProfileComponent {
    /**
     * showWaiting creates this dialog and hideWaiting dismisses it, so at most one is open at a
     * time.
     */
    private ProgressDialog mProgressDialog;

    @BindView(R.id.rl_profile)
    RelativeLayout rl_profile;
    @BindView(R.id.mv_best)
    MenuView mv_best;
    @BindView(R.id.av_user)
    AvatarView av_user;
    @BindView(R.id.sv)
    ScoreView sv;
    @BindView(R.id.tv_score)
    TextView tv_score;
    @BindView(R.id.ib_menu)
    ImageButton ib_menu;
    @BindView(R.id.ib_restart)
    ImageButton ib_restart;
    @BindView(R.id.ib_share)
    ImageButton ib_share;
    @BindView(R.id.bt_undo)
    Button bt_undo;
    @BindView(R.id.ib_login)
    ImageButton ib_login;
    @BindView(R.id.ib_sound)
    ImageButton ib_sound;
    @BindView(R.id.ib_music)
    ImageButton ib_music;

    Activity mActivity;
    Hexa4096Database mDatabase;
    GameView gv;

    /**
     * Score at the last share, persisted in the database; the share hint stays quiet until the
     * score passes it.
     */
    private int mLastSharedScore;
    /**
     * Cached by showBestScore; 0 means there is no best yet and disables the best-score branch of
     * the hint.
     */
    private int mBestScore;
    /**
     * One-shot flag: the share hint toast shows at most once until the profile is shown again.
     */
    private boolean mShowShareScoreHint = true;

    private OnActionListener mActionListener;



    public ProfileComponent(Activity activity, Hexa4096Database database, View v, GameView gv, OnActionListener actionListener){
        mActivity = activity;
        mDatabase = database;
        this.gv = gv;
        mActionListener = actionListener;
        // Binding has to happen before any field below is touched; it also attaches the @OnClick
        // handlers.
        ButterKnife.bind(this, v);

        mLastSharedScore = mDatabase.getLastSharedScore();
        // Besides updating the label, this call sets mBestScore, which checkShowShareScore relies
        // on.
        showBestScore(mDatabase.getBestScore());

        ib_sound.setImageResource(mDatabase.isSoundOn() ? R.drawable.sound_on : R.drawable.sound_off);
        ib_music.setImageResource(mDatabase.isMusicOn() ? R.drawable.music_on : R.drawable.music_off);

        bt_undo.setTypeface(TypefaceManager.getTypeface("fonts/Roboto-Bold.ttf") );
        // Visibility is set directly here, without the scale animation that setLoginVisible uses.
        if(mDatabase.getTutorialStep()==9 && mDatabase.isLoggedIn() ) {
            ib_login.setVisibility(View.GONE);
        } else {
            ib_login.setVisibility(View.VISIBLE);
        }
    }

    public void setProfileVisible(boolean visible){
        rl_profile.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Each time the bar becomes visible the hint is re-armed; hiding it leaves the flag
        // unchanged.
        if(visible) mShowShareScoreHint = true;
    }

    public void setLoginVisible(boolean visible){
        // Animated, and a no-op when the button is already in the requested state.
        if(visible) showButton(ib_login, false);
        else hideButton(ib_login, false);
    }

    public void setPersonAvatar(Person person) {
        // One pixel size serves both for rewriting the avatar URL and as the Glide target size.
        final int size = mActivity.getResources().getDimensionPixelSize(R.dimen.avatar_size);
        String url = getAvatarUrl(person.getImage().getUrl(), size);
        Glide.with(mActivity).load(url).asBitmap().into(new SimpleTarget<Bitmap>(size,size) {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                // The image arrives asynchronously after the load starts, so the field is checked
                // before it is used.
                if(av_user!=null){
                    av_user.setImageBitmap(resource);
                }
            }
        });

    }

    public void setUndo(int undo){
        bt_undo.setText(String.valueOf(undo));
        // The count text is always updated, but a count of 0 scales the button out while any other
        // value scales it in.
        if(undo==0) hideButton(bt_undo, false);
        else showButton(bt_undo, false);
    }

    public void setScore(int score, boolean showAddedScore, int addedScore){
        sv.setText(String.valueOf(score));
        // When showAddedScore is false, only the number changes: no "+N" animation and no share
        // hint.
        if(showAddedScore) {
            showAddedScore(addedScore);
            checkShowShareScore(score);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1005 from shareScreenshot is handled, and only the first grant result
        // is inspected.
        if(requestCode == 1005){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Resumes the share that was interrupted by the permission prompt.
                if(mPendingShareScreenshot) shareScreenshot();
            }
        }
    }

    private void showAddedScore(int score){
        // A gain of 0 shows nothing.
        if(score!=0){
            tv_score.setText("+"+String.valueOf(score));
            // The label becomes visible when the fade starts and GONE when it ends, so "+N" is
            // seen only while fading.
            Animation animFade = AnimationUtils.loadAnimation(mActivity, R.anim.fade_out);
            animFade.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    tv_score.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    tv_score.setVisibility(View.GONE);
                }
            });
            tv_score.startAnimation(animFade);
        }
    }

    private void checkShowShareScore(int score){
        // The hint fires if the score beats the last shared score, or beats an existing best. For
        // example, with last shared 500, best 0 and score 520, the toast shows once and then the
        // flag blocks repeats.
        if(mShowShareScoreHint && (score>mLastSharedScore
                || mBestScore>0 && score>mBestScore)
                ) {
            Toast toast = Toast.makeText(mActivity, mActivity.getString(R.string.hint_share_score), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();
            mShowShareScoreHint = false;
        }
    }

    public void showBestScore(int bestScore){
        mBestScore = bestScore;
        // A best of 0 hides the label entirely.
        if(bestScore==0) mv_best.setVisibility(View.GONE);
        else {
            mv_best.setVisibility(View.VISIBLE);
            mv_best.setText(String.format(mActivity.getString(R.string.best_score_display), bestScore));
        }
    }

    @OnClick({R.id.av_user})
    void onAvatarClick() {
        // An avatar tap is routed to the same login action as the login button.
        mActionListener.onLoginClick();
    }

    @OnClick(R.id.ib_menu)
    void onMenuClick(){
        mActionListener.onMenuClick();
    }

    @OnClick({R.id.ib_restart})
    void onRestartClick(){
        mActionListener.onRestartClick();
    }

    @OnClick({R.id.ib_share})
    void onShareClick(){
        // The current game score is recorded and persisted before sharing, which also raises the
        // bar the hint must beat next time.
        mLastSharedScore = gv.getScore();
        mDatabase.setLastSharedScore(mLastSharedScore);
        mShowShareScoreHint = false;
        // Can end up deferred until permission is granted; see mPendingShareScreenshot.
        shareScreenshot();
    }

    @OnClick({R.id.bt_undo})
    void onUndoClick() {
        mActionListener.onUndoClick();
    }

    @OnClick({R.id.ib_login})
    void onLoginClick() {
        mActionListener.onLoginClick();
    }

    @OnClick({R.id.ib_sound})
    void onSoundClick() {
        // The new state is the inverse of the stored one. Sound is applied directly to the game
        // view, whereas music is passed to the listener.
        boolean isOn = !mDatabase.isSoundOn();
        gv.setSoundOn(isOn);
        ib_sound.setImageResource(isOn ? R.drawable.sound_on : R.drawable.sound_off);
        mDatabase.setSoundOn(isOn);
    }

    @OnClick({R.id.ib_music})
    void onMusicClick() {
        boolean isOn = !mDatabase.isMusicOn();
        // The icon and the stored setting are updated before the listener hears of the change.
        ib_music.setImageResource(isOn ? R.drawable.music_on : R.drawable.music_off);
        mDatabase.setMusicOn(isOn);
        mActionListener.onMusicChange(isOn);
    }

    /**
     * Non-immediate showing does nothing if the view is already visible; otherwise it becomes
     * visible as the scale-in starts.
     */
    private void showButton(final View view, boolean immediate) {
        if(immediate){
            view.setVisibility(View.VISIBLE);
        } else {
            int visibility = view.getVisibility();
            if(visibility!=View.VISIBLE) {
                Animation animScaleIn = AnimationUtils.loadAnimation(mActivity, R.anim.scale_in);
                animScaleIn.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        view.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }
                });
                view.startAnimation(animScaleIn);
            }
        }
    }
    /**
     * Mirrors showButton, but sets GONE only when the scale-out ends so the shrink stays visible.
     */
    private void hideButton(final View view, boolean immediate) {
        if(immediate){
            view.setVisibility(View.GONE);
        } else {
            int visibility = view.getVisibility();
            if(visibility!=View.GONE) {
                Animation animScaleOut = AnimationUtils.loadAnimation(mActivity, R.anim.scale_out);
                animScaleOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        view.setVisibility(View.GONE);
                    }
                });
                view.startAnimation(animScaleOut);
            }
        }
    }

    private void showWaiting(){
        // Any open dialog is dismissed first so repeated calls do not stack dialogs.
        hideWaiting();
        // Indeterminate and not cancelable, so it stays until hideWaiting.
        mProgressDialog = ProgressDialog.show(mActivity, null, mActivity.getString(R.string.loading), true, false);
    }

    private void hideWaiting(){
        if(mProgressDialog!=null){
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Replaces everything after the last "sz=" with the size. For example, "...photo.jpg?sz=50"
     * with size 96 becomes "...photo.jpg?sz=96", and any text after the old value is dropped. A
     * URL without "sz=" is returned unchanged.
     */
    private String getAvatarUrl(String url, int size){
        String param = "sz=";
        int index = url.lastIndexOf(param);
        if(index>=0){
            StringBuilder builder = new StringBuilder();
            builder.append(url, 0, index+param.length()).append(size);
            url = builder.toString();
        }
        return url;
    }

    /**
     * Actions the host screen performs for the bar's buttons.
     */
    public interface OnActionListener{
        void onMenuClick();
        void onRestartClick();
        void onUndoClick();
        void onLoginClick();
        void onMusicChange(boolean isOn);
    }

    /**
     * True while a share is waiting on the permission prompt; cleared once a share task starts.
     */
    private boolean mPendingShareScreenshot = false;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private void shareScreenshot() {
        // Check if we have permission
        int permission = ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    mActivity,
                    PERMISSIONS_STORAGE,
                    1005
            );
            // Recorded so onRequestPermissionsResult knows to retry the share.
            mPendingShareScreenshot = true;
        } else{
            AsyncTask<Void,Void,Intent> task = new AsyncTask<Void, Void, Intent>() {
                Bitmap bm;
                @Override
                protected void onPreExecute() {
                    // onPreExecute runs on the UI thread, which is why the views are drawn into
                    // the bitmap here rather than in the background.
                    showWaiting();
                    bm = getScreenshot();
                }

                @Override
                protected Intent doInBackground(Void... params) {
                    // The timestamped name gives each share a new file in the public Pictures
                    // folder.
                    File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            "4096hexa_" + System.currentTimeMillis() + ".png");
                    FileOutputStream fos = null;
                    try {
                        if(!file.getParentFile().exists()) file.getParentFile().mkdirs();
                        fos = new FileOutputStream(file);
                        // PNG is lossless, so Bitmap.compress ignores the quality value.
                        bm.compress(Bitmap.CompressFormat.PNG, 90, fos);
                        Uri uri = Uri.fromFile(file);

                        Intent intent = new Intent(Intent.ACTION_SEND);
                        // Needed because the intent may be started from a context outside an
                        // activity task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        intent.setType("image/png");

                        return intent;
                    } catch (Exception e) {
                        // Any failure is logged and yields null, so onPostExecute only closes the
                        // dialog.
                        Log.v("zxc", "error", e);
                    }finally {
                        // Close errors are swallowed, including a null stream when opening the
                        // file failed.
                        try{fos.close();}catch (Throwable t){}
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Intent intent) {
                    // The dialog is closed whether or not an intent was produced.
                    hideWaiting();
                    if (intent != null) {
                        mActivity.startActivity(Intent.createChooser(intent, mActivity.getString(R.string.share_prompt)));
                    }
                }
            };
            task.execute();
            mPendingShareScreenshot = false;
        }
    }

    /**
     * Builds the game view's bitmap and draws the profile bar over it.
     */
    private Bitmap getScreenshot(){
        //Get a Bitmap representing the content of the game view
        Bitmap bm = gv.getScreenshot();

        //Draw the view inside the Bitmap
        Canvas canvas = new Canvas(bm);
        // Laying the bar out at the origin with its current size makes the draw land in the
        // bitmap's top-left corner.
        rl_profile.layout(0, 0, rl_profile.getWidth(), rl_profile.getHeight());
        rl_profile.draw(canvas);

        return bm;
    }

}
