/*
 * Wires the views of a profile layout into a ProfileComponent. It assigns each view to the
 * matching field and hooks click handlers onto the buttons, then returns an unbinder that undoes
 * both. bind looks each id up through the Finder, casts it and stores it on the target. For
 * clickable views it also records the view on the InnerUnbinder so that unbind can later detach
 * its listener. unbind is meant to run once after bind, and a second call throws.
 */
package com.rey.hexa4096.component;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.rey.hexa4096.R;

public class ProfileComponent$$ViewBinder<T extends com.rey.hexa4096.component.ProfileComponent> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    // Created before any lookup so that each clickable view can be recorded on it as soon as it is
    // found.
    InnerUnbinder unbinder = createUnbinder(target);
    View view;
    // A required lookup makes bind fail at once when the id is absent from the layout, rather than
    // leaving the field null.
    view = finder.findRequiredView(source, R.id.rl_profile, "field 'rl_profile'");
    target.rl_profile = finder.castView(view, R.id.rl_profile, "field 'rl_profile'");
    view = finder.findRequiredView(source, R.id.mv_best, "field 'mv_best'");
    target.mv_best = finder.castView(view, R.id.mv_best, "field 'mv_best'");
    view = finder.findRequiredView(source, R.id.av_user, "field 'av_user' and method 'onAvatarClick'");
    target.av_user = finder.castView(view, R.id.av_user, "field 'av_user'");
    // The unbinder keeps its own reference to the view, so it can still remove the listener after
    // the target's field has been nulled.
    unbinder.av_user = view;
    // The debouncing listener ignores clicks that arrive before an earlier click has been handled,
    // so a fast double tap reaches the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAvatarClick();
      }
    });
    // sv and tv_score have no click handler, so the unbinder does not track them.
    view = finder.findRequiredView(source, R.id.sv, "field 'sv'");
    target.sv = finder.castView(view, R.id.sv, "field 'sv'");
    view = finder.findRequiredView(source, R.id.tv_score, "field 'tv_score'");
    target.tv_score = finder.castView(view, R.id.tv_score, "field 'tv_score'");
    view = finder.findRequiredView(source, R.id.ib_menu, "field 'ib_menu' and method 'onMenuClick'");
    target.ib_menu = finder.castView(view, R.id.ib_menu, "field 'ib_menu'");
    unbinder.ib_menu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMenuClick();
      }
    });
    view = finder.findRequiredView(source, R.id.ib_restart, "field 'ib_restart' and method 'onRestartClick'");
    target.ib_restart = finder.castView(view, R.id.ib_restart, "field 'ib_restart'");
    unbinder.ib_restart = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRestartClick();
      }
    });
    view = finder.findRequiredView(source, R.id.ib_share, "field 'ib_share' and method 'onShareClick'");
    target.ib_share = finder.castView(view, R.id.ib_share, "field 'ib_share'");
    unbinder.ib_share = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareClick();
      }
    });
    view = finder.findRequiredView(source, R.id.bt_undo, "field 'bt_undo' and method 'onUndoClick'");
    target.bt_undo = finder.castView(view, R.id.bt_undo, "field 'bt_undo'");
    unbinder.bt_undo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUndoClick();
      }
    });
    view = finder.findRequiredView(source, R.id.ib_login, "field 'ib_login' and method 'onLoginClick'");
    target.ib_login = finder.castView(view, R.id.ib_login, "field 'ib_login'");
    unbinder.ib_login = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoginClick();
      }
    });
    view = finder.findRequiredView(source, R.id.ib_sound, "field 'ib_sound' and method 'onSoundClick'");
    target.ib_sound = finder.castView(view, R.id.ib_sound, "field 'ib_sound'");
    unbinder.ib_sound = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSoundClick();
      }
    });
    view = finder.findRequiredView(source, R.id.ib_music, "field 'ib_music' and method 'onMusicClick'");
    target.ib_music = finder.castView(view, R.id.ib_music, "field 'ib_music'");
    unbinder.ib_music = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMusicClick();
      }
    });
    return unbinder;
  }

  /**
   * A subclass can override this hook to return its own unbinder with extra cleanup.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * Holds the bound target plus every view that received a click listener, which is exactly the
   * set unbind must detach.
   */
  protected static class InnerUnbinder<T extends com.rey.hexa4096.component.ProfileComponent> implements Unbinder {
    private T target;

    View av_user;

    View ib_menu;

    View ib_restart;

    View ib_share;

    View bt_undo;

    View ib_login;

    View ib_sound;

    View ib_music;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // A null target marks bindings already cleared, so calling unbind twice throws instead of
      // silently doing nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.rl_profile = null;
      target.mv_best = null;
      // Removing the listener drops the anonymous listener's captured reference to the target
      // before the field itself is cleared.
      av_user.setOnClickListener(null);
      target.av_user = null;
      target.sv = null;
      target.tv_score = null;
      ib_menu.setOnClickListener(null);
      target.ib_menu = null;
      ib_restart.setOnClickListener(null);
      target.ib_restart = null;
      ib_share.setOnClickListener(null);
      target.ib_share = null;
      bt_undo.setOnClickListener(null);
      target.bt_undo = null;
      ib_login.setOnClickListener(null);
      target.ib_login = null;
      ib_sound.setOnClickListener(null);
      target.ib_sound = null;
      ib_music.setOnClickListener(null);
      target.ib_music = null;


      // Clearing the target both releases the component and arms the guard for any repeated call.
      this.target = null;
    }
  }
}
