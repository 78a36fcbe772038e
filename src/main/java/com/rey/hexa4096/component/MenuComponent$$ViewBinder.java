/*
 * Connects a MenuComponent to its layout. bind finds the four required views in source, assigns
 * each to the target's matching field and attaches a debouncing click listener that calls the
 * target's handler for it. All four views are recorded on the returned InnerUnbinder. Its unbind
 * nulls the target's fields, removes the listeners and drops the target, so a second unbind throws
 * IllegalStateException.
 */
package com.rey.hexa4096.component;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.rey.hexa4096.R;

public class MenuComponent$$ViewBinder<T extends MenuComponent> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The message names both the field and the handler, and it appears only in the error raised
    // when ll_menu is not in source.
    view = finder.findRequiredView(source, R.id.ll_menu, "field 'll_menu' and method 'onMenuLayoutClick'");
    target.ll_menu = finder.castView(view, R.id.ll_menu, "field 'll_menu'");
    // Recorded so unbind can remove this view's listener.
    unbinder.view2131558528 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMenuLayoutClick();
      }
    });
    view = finder.findRequiredView(source, R.id.mv_achievement, "field 'mv_achievement' and method 'onAchievementClick'");
    target.mv_achievement = finder.castView(view, R.id.mv_achievement, "field 'mv_achievement'");
    unbinder.view2131558529 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAchievementClick();
      }
    });
    view = finder.findRequiredView(source, R.id.mv_leaderboard, "field 'mv_leaderboard' and method 'onLeaderboardClick'");
    target.mv_leaderboard = finder.castView(view, R.id.mv_leaderboard, "field 'mv_leaderboard'");
    unbinder.view2131558530 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLeaderboardClick();
      }
    });
    view = finder.findRequiredView(source, R.id.mv_tutorial, "field 'mv_tutorial' and method 'onTutorialClick'");
    target.mv_tutorial = finder.castView(view, R.id.mv_tutorial, "field 'mv_tutorial'");
    unbinder.view2131558531 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTutorialClick();
      }
    });
    return unbinder;
  }

  /**
   * Protected hook that lets a subclass supply its own unbinder.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * Each view field here matches one listener attached in bind and must be cleared in unbind.
   */
  protected static class InnerUnbinder<T extends MenuComponent> implements Unbinder {
    private T target;

    View view2131558528;

    View view2131558529;

    View view2131558530;

    View view2131558531;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      T target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.ll_menu = null;
      target.mv_achievement = null;
      target.mv_leaderboard = null;
      target.mv_tutorial = null;

      // The recorded views are used here, since the target's fields were just set to null.
      view2131558528.setOnClickListener(null);
      view2131558528 = null;
      view2131558529.setOnClickListener(null);
      view2131558529 = null;
      view2131558530.setOnClickListener(null);
      view2131558530 = null;
      view2131558531.setOnClickListener(null);
      view2131558531 = null;

      this.target = null;
    }
  }
}
