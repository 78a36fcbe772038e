/*
 * Hosts a hexagonal merge game: the activity wires a GameView to tutorial, menu, profile,
 * confirmation and game-services components, and reacts to their callbacks. Each board change that
 * is not a restore is pushed into mStateDatas. This is a history of up to three 32-byte snapshots
 * whose kept depth follows mUndoCount, and undo pops from it back into the view. The history is
 * saved to the database on pause and when the tutorial is opened, and continueGame reloads it,
 * falling back to restart when nothing is stored. Actions that need sign-in are remembered in
 * mMemoButton and mMemoScore and replayed from onSignedIn, while music comes from a bound service
 * that stays null until connected.
 */
package com.rey.hexa4096;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusShare;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;
import com.rey.hexa4096.component.ConfirmComponent;
import com.rey.hexa4096.component.GameComponent;
import com.rey.hexa4096.component.MenuComponent;
import com.rey.hexa4096.component.ProfileComponent;
import com.rey.hexa4096.component.TutorialComponent;
import com.rey.hexa4096.db.Hexa4096Database;
import com.rey.hexa4096.widget.GameView;
import com.rey.hexa4096.widget.TypefaceManager;

/**
 * Listens to three sources at once: game-services events, menu clicks and game-view changes; the
 * tutorial, confirmation and profile listeners are anonymous classes built in onCreate.
 */
public class MainActivity extends FragmentActivity 
		implements GameComponent.OnEventListener, MenuComponent.OnActionListener, GameView.OnGameStateChangedListener {
	
	private GameView gv;
	/**
	 * Banner container; stopAd casts its first child to AdView, so only views added by startAd may
	 * be placed here.
	 */
	private FrameLayout fl_ad;
	
	private TutorialComponent mTutorialComponent;
	private MenuComponent mMenuComponent;
	private GameComponent mGameComponent;
	private ProfileComponent mProfileComponent;
	private ConfirmComponent mConfirmComponent;
	
	private CallbackManager mCallbackManager;
	private Hexa4096Database mDatabase;
	
	private MusicService mMusicService;
	
	/**
	 * Id of a menu entry clicked while signed out; onSignedIn replays it through onMenuClick and
	 * resets it to 0, so 0 means nothing is pending.
	 */
	private int mMemoButton = 0;
	/**
	 * Score of a game that ended while signed out; onSignedIn submits it only when it is above 0,
	 * then clears it.
	 */
	private int mMemoScore = 0;
	/**
	 * Outcome of the last finished game, read when the confirmation component asks to share the
	 * score.
	 */
	private boolean mGameWon;
	
	/**
	 * Undos left; it also caps how many older snapshots addStateData shifts down, and every change
	 * to it is written to the database.
	 */
	private int mUndoCount;
	/**
	 * Snapshot history with the newest state in row 0: three rows of 32 bytes, so at most two
	 * steps back can be kept.
	 */
	private byte[][] mStateDatas = new byte[3][16 * 2];

	/*
	 * EVENT
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// database
		mDatabase = Hexa4096Application.get(this).getDatabase();
		
		// facebook sdk init
		mCallbackManager = CallbackManager.Factory.create();
		
		// start background music
		bindService(new Intent(this, MusicService.class), mMusicServiceConnection, BIND_AUTO_CREATE);

		// init
		TypefaceManager.setContext(getApplicationContext());
		setContentView(R.layout.activity_main);
		gv = (GameView) findViewById(R.id.gv);
		fl_ad = (FrameLayout) findViewById(R.id.fl_ad);

		// The view reports state changes, game end, finished animations and blocked moves back to
		// this activity.
		gv.setOnGameStateChangedListener(this);
		gv.setSoundOn(mDatabase.isSoundOn());

		// These callbacks use mProfileComponent and mConfirmComponent, which are only assigned
		// further down in onCreate, so they must not fire while this constructor runs.
		mTutorialComponent = new TutorialComponent(this, mDatabase, gv, (ViewStub) findViewById(R.id.viewStub_tut),
				new TutorialComponent.OnEventListener() {
					@Override
					public void onShowWelcome() {
						// hide profile
						mProfileComponent.setProfileVisible(false);
					}

					@Override
					public void onShowTutorial(int index) {
						// hide profile
						mProfileComponent.setProfileVisible(false);

						// hide ad view
						stopAd();
					}

					// onTutorialDone and the confirmation listener's onTutorialSkip run the same
					// steps: sound preference, banner, then continueGame, which restores the saved
					// board or restarts.
					@Override
					public void onTutorialDone() {
						// start game
						gv.setSoundOn(mDatabase.isSoundOn());

						// start ad
						startAd();
						
						// starting
						continueGame();
						Toast.makeText(MainActivity.this, getString(R.string.mean_signinplease), Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public void onTutorialSkip() {
						// ask skip
						mConfirmComponent.showConfirm(4, getString(R.string.mean_skiptut), false);
					}
				});

		// prepare confirmation component
		mConfirmComponent = new ConfirmComponent(mDatabase, getWindow().getDecorView(), new ConfirmComponent.OnActionListener() {
					@Override
					public void onRestart() {
						// Wipes the stored history, resets undos to 2 and counts a new game.
						restart();
					}

					@Override
					public void onTutorialSkip() {
						// start game
						gv.setSoundOn(mDatabase.isSoundOn());
						
						// start ad
						startAd();

						// starting
						continueGame();
						Toast.makeText(MainActivity.this, getString(R.string.mean_signinplease), Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onShareScore() {
						// share
						shareScore(true, mGameWon, gv.getScore());
					}
				});
		
		// prepare menu component
		mMenuComponent = new MenuComponent(this, mDatabase, getWindow().getDecorView(), this);
		
		// prepare game component
		mGameComponent = new GameComponent(mDatabase, this, this);

		// prepare the profile
		mProfileComponent = new ProfileComponent(this, mDatabase, getWindow().getDecorView(), gv, new ProfileComponent.OnActionListener() {
					@Override
					public void onLoginClick() {
						// Success comes back through onSignedIn, which hides the login button and
						// replays pending actions.
						mGameComponent.signIn();
					}

					@Override
					public void onMenuClick() {
						// show menu
						mMenuComponent.showMenu(false);
					}

					@Override
					public void onUndoClick() {
						undo();
					}

					@Override
					public void onRestartClick() {
						// ask for new game
						mConfirmComponent.showConfirm(1, getString(R.string.mean_newgame), false);
					}

					@Override
					public void onMusicChange(boolean isOn) {
						// Before the service connects the change is only ignored here;
						// onServiceConnected reads the stored music preference itself.
						if (mMusicService != null){
							if (isOn)mMusicService.resumeMusic();
							else mMusicService.stopMusic();
						}
					}
				});

		// start the game, if tutorial has done
		if (mTutorialComponent.isTutorialDone()){
			// Startup path when the tutorial was already finished; otherwise the tutorial
			// component takes over and continueGame runs later from its done or skip callbacks.
			continueGame();
			// not logged in, ask for signin
			if (!mDatabase.isLoggedIn())Toast.makeText(this, getString(R.string.mean_signinplease), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// start google game play services
		mGameComponent.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// resume component
		mTutorialComponent.onResume();
		
		// start ad
		if (mTutorialComponent.isTutorialDone())startAd();
		
		// resume music
		if (mMusicService != null && mDatabase.isMusicOn())mMusicService.resumeMusic();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// store gameplay data
		if (mTutorialComponent.isTutorialDone())mDatabase.setStates(mStateDatas);

		// stop ad
		stopAd();
		
		// pause music
		if (mMusicService != null)mMusicService.pauseMusic();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// google game play services
		mGameComponent.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// unbinding music service
		unbindService(mMusicServiceConnection);
	}

	/*
	 * ACTIVITY RESULT
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// google game play services
		mGameComponent.handleActivityResult(requestCode, resultCode, data);

		// facebook sdk
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is offered in turn to the game component, the superclass and the share
		// callback manager, including those for request codes 1000, 1001 and 1003 started by this
		// class.
		mCallbackManager.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		// forward to profile component
		mProfileComponent.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/*
	 * INTERFACE
	 */
	@Override
	public void onBackPressed() {
		// The menu gets the first chance; the confirmation is asked only if the menu did not
		// consume the press, and otherwise the default back behaviour runs.
		if (mMenuComponent.handleBackPressed() || mConfirmComponent.handleBackPressed())return;
		super.onBackPressed();
	}

	@Override
	public void onGameStateChanged(final boolean restored, byte[] data, final int[] mergedCells, final int prev_score, final int score) {
		// During the tutorial nothing is recorded: no history, achievements or score display.
		if (mTutorialComponent.isTutorialDone()) {
			// store state for undo
			if (!restored){
				// store undo data
				addStateData(data);
				
				// update achievement progress
				mGameComponent.updateAchievementProgress(mergedCells);
			} 
			
			// on UI thread
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// show score depend on restore process or not
					mProfileComponent.setScore(score, !restored, score - prev_score);

				} // end run()
			});
		}
	}

	@Override
	public void onGameEnded(final boolean win, final int score) {
		if (mTutorialComponent.isTutorialDone()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mGameWon = win;

					// store score
					if (mGameComponent.isSignedIn()) {
						// Signed in means immediate submission; otherwise the score is kept in
						// mMemoScore for onSignedIn.
						Games.Leaderboards.submitScore(mGameComponent.getApiClient(), getString(R.string.leaderboard_2048style_4_cube_high_score), score);
					} else {
						if (!mDatabase.isLoggedIn())Toast.makeText(MainActivity.this, getString(R.string.mean_signinplease), Toast.LENGTH_SHORT).show();
						mMemoScore = score;
					}
					// The local best score is updated whether or not the score reached the
					// leaderboard.
					if (score > mDatabase.getBestScore()){
						mDatabase.setBestScore(score);
						mProfileComponent.showBestScore(score);
					}

					// show end message
					String message = String.format(getString(win? R.string.mean_gamewon : R.string.mean_gameover), score);
					// Confirmation code 2 for a win and 3 for a loss, with the final score
					// formatted into the message.
					mConfirmComponent.showConfirm(win ? 2 : 3, message, false);

				} // end run()
			});
		}
	}

	@Override
	public void onGameAnimEnd() {
		// While the tutorial runs, each finished move animation advances it to its next step.
		if (!mTutorialComponent.isTutorialDone()) {
			// show next tutorial
			mTutorialComponent.onTutorialMoveAnimEnd();
		}
	}

	@Override
	public void onGameMoveBlocked() {
		// notify tutorial
		mTutorialComponent.onTutorialMoveBlocked();
	}

	@Override
	public void onMenuClick(int id) {
		// Ids other than the three handled here are ignored.
		switch (id) {
		case R.id.mv_achievement:
			if (mGameComponent.isSignedIn()) {
				// Request codes 1000 and 1001 bring the results back through onActivityResult.
				startActivityForResult(Games.Achievements.getAchievementsIntent(mGameComponent.getApiClient()), 1000);
			} else {
				if (!mDatabase.isLoggedIn())Toast.makeText(this, getString(R.string.mean_signinplease), Toast.LENGTH_SHORT).show();
				// Remembered so that onSignedIn reopens this screen once sign-in succeeds.
				mMemoButton = id;
				mGameComponent.signIn();
			}
			break;

		case R.id.mv_leaderboard:
			if (mGameComponent.isSignedIn()) {
				startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGameComponent.getApiClient(),
						getString(R.string.leaderboard_2048style_4_cube_high_score)), 1001);
			} else {
				if (!mDatabase.isLoggedIn())Toast.makeText(this, getString(R.string.mean_signinplease), Toast.LENGTH_SHORT).show();
				mMemoButton = id;
				mGameComponent.signIn();
			}
			break;

		case R.id.mv_tutorial:
			// store gameplay data
			mDatabase.setStates(mStateDatas);

			// show tutorial
			mTutorialComponent.startTutorial();
			break;
		}
	}
	
	@Override
	public void onSignedIn() {
		// get user info
		Plus.PeopleApi.load(mGameComponent.getApiClient(), "me").setResultCallback(new ResultCallback<People.LoadPeopleResult>() {
					@Override
					public void onResult(People.LoadPeopleResult loadPeopleResult) {
						PersonBuffer personBuffer = loadPeopleResult.getPersonBuffer();
						Person currentUser = personBuffer.getCount() > 0 ? personBuffer.get(0) : null;
						
						if (currentUser != null){
							mProfileComponent.setPersonAvatar(currentUser);
						}//end if
						// The buffer is released after reading, whether or not a person was found.
						personBuffer.release();
					}
				});

		// signedin
		mProfileComponent.setLoginVisible(false);
		
		// For example, a game that ended at 1520 while signed out is submitted here and mMemoScore
		// drops back to 0.
		if (mMemoScore > 0){
			// send score
			Games.Leaderboards.submitScore(mGameComponent.getApiClient(), getString(R.string.leaderboard_2048style_4_cube_high_score), mMemoScore);
			mMemoScore = 0;			
		} // end if
		
		if (mMemoButton > 0){
			// start pending action
			onMenuClick(mMemoButton);
			mMemoButton = 0;
		} // end if 
	}
	
	/*
	 * PRIVATE
	 */
	private ServiceConnection mMusicServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			// Assumes the binder returned by MusicService is its ServiceBinder.
			mMusicService = ((MusicService.ServiceBinder) iBinder).getService();
			if (Hexa4096Application.get(MainActivity.this).getDatabase().isMusicOn()) {
				mMusicService.resumeMusic();
			} // end if
		} // end onServiceConnected()

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// Callers check for null, so music calls stop once the connection is lost.
			mMusicService = null;
		} // end onServiceDisconnected()
	}; // end mMusicServiceConnection 

	/**
	 * Pushes a snapshot; data must hold at least 32 bytes or arraycopy throws. With mUndoCount 2,
	 * rows [S2,S1,S0] become [new,S2,S1]; with mUndoCount 0 only row 0 is overwritten, so no older
	 * state is kept.
	 */
	private void addStateData(byte[] data) {
		if (data != null) {
			// bubble
			for (int i = Math.min(mStateDatas.length - 1, mUndoCount); i > 0; --i) {
				// Copying runs from the highest row down, so each row is moved before it is
				// overwritten.
				System.arraycopy(mStateDatas[i - 1], 0, mStateDatas[i], 0, mStateDatas[i].length);
			}

			// push to front
			System.arraycopy(data, 0, mStateDatas[0], 0, mStateDatas[0].length);
		}
	}

	/**
	 * Steps back one snapshot when undos remain and the view has at least one move. With
	 * mUndoCount 2 and rows [S3,S2,S1], the rows become [S2,S1,S1], the view shows S2 and the
	 * count drops to 1.
	 */
	private void undo() {
		// no move no undo
		if (mUndoCount > 0 && gv.getMoveCount() != 0) {
			// bubble
			for (int i = 1; i <= mUndoCount; ++i) {
				// Shifts rows toward the front; the last copied row is left duplicated and is
				// overwritten by the next push.
				System.arraycopy(mStateDatas[i], 0, mStateDatas[i - 1], 0, mStateDatas[i].length);
			}

			// pull from front
			gv.restoreData(mStateDatas[0]);
			
			// reduce count
			--mUndoCount;
			// Persisted at once so the reduced count survives a restart of the app.
			mDatabase.setUndoCount(mUndoCount);
			mProfileComponent.setUndo(mUndoCount);
		}
	}

	/**
	 * Starts a fresh game: the stored history is cleared and the undo allowance goes back to 2.
	 */
	private void restart() {
		// clear stored states
		mDatabase.setStates((byte[][]) null);

		// reset undo state
		mUndoCount = 2;
		// Saved along with the in-memory value so that continueGame reads the same count later.
		mDatabase.setUndoCount(mUndoCount);
		
		// increase game count
		mDatabase.setGameCount(mDatabase.getGameCount()+1);
		
		// switch tutorial component off
		gv.reset();
		// Lifts the tutorial's restrictions: new cells are generated, no direction is blocked and
		// touch is enabled.
		gv.setGenerateCell(true);
		gv.setBlockDirection(null);
		gv.setTouchable(true);
		mTutorialComponent.skipTutorial();

		// update profile component
		mProfileComponent.setUndo(mUndoCount);
		mProfileComponent.setProfileVisible(true);
	}
	
	/**
	 * Restores the saved game into the view, or calls restart when the database has no states.
	 */
	private void continueGame() {
		// skip tutorial
		mTutorialComponent.skipTutorial();
		
		// transfer data
		byte[][] data = mDatabase.getStates();
		if (data != null){
			// Copies row by row up to the shorter of both sizes; rows shorter than 32 bytes leave
			// the old tail bytes in place.
			for(int x = 0, max = Math.min(data.length, mStateDatas.length); x<max; ++x){
				System.arraycopy(data[x], 0, mStateDatas[x], 0, Math.min(data[x].length, mStateDatas[x].length));
			}//end for
		}//end if
		
		// sync undo count
		mUndoCount = mDatabase.getUndoCount();

		// Row 0 is the newest snapshot, so the view resumes exactly where play stopped.
		if (data != null){
			// gameview at previous state
			gv.restoreData(mStateDatas[0]);
			// switch tutorial component off
			gv.setGenerateCell(true);
			gv.setBlockDirection(null);
			gv.setTouchable(true);
			
			// show profile info
			mProfileComponent.setUndo(mUndoCount);
			mProfileComponent.setProfileVisible(true);
		} else {
			// starting from scratch
			restart();
		}
	}
	
	/**
	 * onShareScore is the only caller in this class and passes true, so the link-share branch is
	 * the one in use.
	 */
	private void shareScore(boolean facebook, boolean win, int score) {
		if (facebook){
			// prepare hashtag
			ShareHashtag shareHashtag = new ShareHashtag.Builder().setHashtag("4096Hexa").build();
						
			// prepare content
			ShareLinkContent linkContent = new ShareLinkContent.Builder()
				.setContentUrl(Uri.parse("http://play.google.com/store/apps/details?id=com.rey.hexa4096"))
				.setContentTitle(getString(R.string.app_name) + " - A 2048 style game")
				.setContentDescription(String.format(getString(win ? R.string.mean_socialwin : R.string.mean_sociallose), score))
				.setImageUrl(Uri.parse("https://images.example/hexa4096/share.jpg"))
				.setShareHashtag(shareHashtag)
				.build();
	
			// share via share dialog
			ShareDialog shareDialog = new ShareDialog(this);
			// AUTOMATIC lets the share dialog choose how to present itself.
			shareDialog.show(linkContent, ShareDialog.Mode.AUTOMATIC);
		} else {
			// share with google plus
			PlusShare.Builder builder = new PlusShare.Builder(this);
			builder.addCallToAction("PLAY", Uri.parse("http://play.google.com/store/apps/details?id=com.rey.hexa4096"), "/app/play");
			builder.setContentUrl(Uri.parse("http://play.google.com/store/apps/details?id=com.rey.hexa4096"));
			builder.setContentDeepLinkId("/app/", null, null, null);
			builder.setText(String.format(getString(win ? R.string.mean_socialwin : R.string.mean_sociallose), score));
			builder.setType("text/plain");
			
			// Any exception while starting the share intent shows the not-installed toast.
			try {
				// start intent
				startActivityForResult(builder.getIntent(), 1003);
			} catch(Exception e){
				// app not exists
				Toast.makeText(this, getString(R.string.mean_notinstalled), Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void startAd() {
		// No banner at all once ads are removed in the database.
		if (!mDatabase.isAdRemoved()) {
			// prepare ad
			AdView adView = new AdView(MainActivity.this);
			// Phones, as flagged by the is_smartphone bool resource, get a smart banner; other
			// devices get the fixed banner size.
			adView.setAdSize(getResources().getBoolean(R.bool.is_smartphone) ? AdSize.SMART_BANNER : AdSize.BANNER);
			adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

			// load ad and replace container content
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);

			// The old ad is destroyed and removed before the new one is added, so repeated onResume
			// calls do not stack ad views.
			stopAd();
			fl_ad.addView(adView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

			// show ad
			fl_ad.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Destroys the current banner, empties the container and hides it; calling it on an empty
	 * container only hides it.
	 */
	private void stopAd() {
		// release the old ad and cleanup container
		if (fl_ad.getChildCount() > 0)((AdView) fl_ad.getChildAt(0)).destroy();
		fl_ad.removeAllViews();
		// hide ad
		fl_ad.setVisibility(View.GONE);
	}
	
}
