/*
 * Connects a ConfirmComponent to its layout. bind looks up each of seven required views in source
 * and stores it in the matching package-visible field of the target. For the five clickable views
 * it also attaches a debouncing click listener that calls the target's handler, and records the
 * view on the InnerUnbinder that bind returns. unbind on that object clears the target's seven
 * view fields, removes the five listeners and drops the target, so it works once; a second call
 * throws IllegalStateException.
 */
package com.rey.hexa4096.component;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.rey.hexa4096.R;

public class ConfirmComponent$$ViewBinder<T extends ConfirmComponent> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    // Created first so each clickable view can be recorded on it as soon as it is found; it is
    // protected so a subclass can supply its own unbinder.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The description string appears only in the error findRequiredView raises when the id is
    // absent from source, so a missing view fails here during binding rather than on first use.
    view = finder.findRequiredView(source, R.id.ll_confirm, "field 'll_confirm' and method 'onConfirmLayoutClick'");
    target.ll_confirm = finder.castView(view, R.id.ll_confirm, "field 'll_confirm'");
    // Kept so unbind can later remove the listener from this same view.
    unbinder.view2131558521 = view;
    // The debouncing base class collapses rapid repeated taps, so one burst of clicks does not run
    // the handler several times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onConfirmLayoutClick();
      }
    });
    // No click handler is declared for the message view, so it gets no listener and is not
    // recorded on the unbinder.
    view = finder.findRequiredView(source, R.id.btv_confirm_msg, "field 'btv_confirm_msg'");
    target.btv_confirm_msg = finder.castView(view, R.id.btv_confirm_msg, "field 'btv_confirm_msg'");
    view = finder.findRequiredView(source, R.id.mv_confirm_opt1, "field 'mv_confirm_opt1' and method 'onOpt1Click'");
    target.mv_confirm_opt1 = finder.castView(view, R.id.mv_confirm_opt1, "field 'mv_confirm_opt1'");
    unbinder.view2131558523 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOpt1Click();
      }
    });
    view = finder.findRequiredView(source, R.id.mv_confirm_opt2, "field 'mv_confirm_opt2' and method 'onOpt2Click'");
    target.mv_confirm_opt2 = finder.castView(view, R.id.mv_confirm_opt2, "field 'mv_confirm_opt2'");
    unbinder.view2131558524 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOpt2Click();
      }
    });
    view = finder.findRequiredView(source, R.id.ll_confirm_additional, "field 'll_confirm_additional'");
    target.ll_confirm_additional = finder.castView(view, R.id.ll_confirm_additional, "field 'll_confirm_additional'");
    view = finder.findRequiredView(source, R.id.mv_confirm_opt3, "field 'mv_confirm_opt3' and method 'onOpt3Click'");
    target.mv_confirm_opt3 = finder.castView(view, R.id.mv_confirm_opt3, "field 'mv_confirm_opt3'");
    unbinder.view2131558526 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOpt3Click();
      }
    });
    view = finder.findRequiredView(source, R.id.mv_confirm_opt4, "field 'mv_confirm_opt4' and method 'onOpt4Click'");
    target.mv_confirm_opt4 = finder.castView(view, R.id.mv_confirm_opt4, "field 'mv_confirm_opt4'");
    unbinder.view2131558527 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOpt4Click();
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * Holds the target and the five clicked views until unbind; its view fields must match the
   * listeners attached in bind.
   */
  protected static class InnerUnbinder<T extends ConfirmComponent> implements Unbinder {
    private T target;

    View view2131558521;

    View view2131558523;

    View view2131558524;

    View view2131558526;

    View view2131558527;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      T target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      // The target's fields can be cleared first because the listeners below are removed through
      // the recorded view fields, not through the target.
      target.ll_confirm = null;
      target.btv_confirm_msg = null;
      target.mv_confirm_opt1 = null;
      target.mv_confirm_opt2 = null;
      target.ll_confirm_additional = null;
      target.mv_confirm_opt3 = null;
      target.mv_confirm_opt4 = null;

      view2131558521.setOnClickListener(null);
      view2131558521 = null;
      view2131558523.setOnClickListener(null);
      view2131558523 = null;
      view2131558524.setOnClickListener(null);
      view2131558524 = null;
      view2131558526.setOnClickListener(null);
      view2131558526 = null;
      view2131558527.setOnClickListener(null);
      view2131558527 = null;

      this.target = null;
    }
  }
}
