/*
 * Connects a Valrivel screen to the views of its layout. The constructor finds each required view
 * by id under a source view, casts it, stores it in the matching target field, and attaches one
 * listener object to each of ten clickable views, which are also kept in this binding's own
 * fields. unbind undoes this once: it drops the target, nulls all 31 target fields and removes the
 * ten listeners. Calling it a second time throws IllegalStateException.
 */
package com.ixsatec.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.ixsatec.R;

import app.valrivel.ui.ValrivelChaifenClick;
import app.valrivel.ui.ValrivelChongzhiClick;
import app.valrivel.ui.ValrivelEyesFenquClick;
import app.valrivel.ui.ValrivelFqChaifenClick;
import app.valrivel.ui.ValrivelFqChongzhiClick;
import app.valrivel.ui.ValrivelFqHebingClick;
import app.valrivel.ui.ValrivelHebingClick;
import app.valrivel.ui.ValrivelMiaodianClick;
import app.valrivel.ui.ValrivelMohuClick;
import app.valrivel.ui.ValrivelYuantuClick;

public class Valrivel_ViewBinding implements Unbinder {
  /**
   * The bound screen; it becomes null after unbind, which is how a second unbind is detected.
   */
  public Valrivel target;

  /**
   * Each clickable view is kept apart from the target's typed field, so that unbind can remove its
   * listener after those fields have been cleared.
   */
  public View eyesFenquView;
  public View gxMiaodianView;
  public View gxMohuView;
  public View gxYuantuView;
  public View gxFqHebingView;
  public View gxFqChaifenView;
  public View gxFqChongzhiView;
  public View gxHebingView;
  public View gxChaifenView;
  public View gxChongzhiView;

  /**
   * Butter Knife's Utils throws IllegalStateException, naming the field, when an id is missing
   * under source or the view has the wrong type, so the layout must contain every one of these
   * views.
   */
  public Valrivel_ViewBinding(Valrivel target, View source) {
    this.target = target;

    // Plain bindings use findRequiredViewAsType, which finds and casts in a single step.
    target.gxCuxizhi = Utils.findRequiredViewAsType(source, R.id.gx_cuxizhi, "field 'gxCuxizhi'", TextView.class);
    target.gxNongduzhi = Utils.findRequiredViewAsType(source, R.id.gx_nongduzhi, "field 'gxNongduzhi'", TextView.class);
    target.gxWanquzhi = Utils.findRequiredViewAsType(source, R.id.gx_wanquzhi, "field 'gxWanquzhi'", TextView.class);
    View view;
    // Clickable views are found untyped first, then cast into the target's field, remembered here,
    // and given a listener built with this binding and the target.
    view = Utils.findRequiredView(source, R.id.eyes_fenqu, "field 'eyesFenqu' and method 'onViewClicked'");
    target.eyesFenqu = Utils.castView(view, R.id.eyes_fenqu, "field 'eyesFenqu'", ImageView.class);
    eyesFenquView = view;
    view.setOnClickListener(new ValrivelEyesFenquClick(this,target));
    target.gxFenquModule = Utils.findRequiredViewAsType(source, R.id.gx_fenqu_module, "field 'gxFenquModule'", LinearLayout.class);
    target.gxShangseModule = Utils.findRequiredViewAsType(source, R.id.gx_shangse_module, "field 'gxShangseModule'", LinearLayout.class);
    target.gxXiangaoModule = Utils.findRequiredViewAsType(source, R.id.gx_xiangao_module, "field 'gxXiangaoModule'", LinearLayout.class);
    target.gxYuantuModule = Utils.findRequiredViewAsType(source, R.id.gx_yuantu_module, "field 'gxYuantuModule'", LinearLayout.class);
    target.gxFqModuleVisible = Utils.findRequiredViewAsType(source, R.id.gx_fq_module_visible, "field 'gxFqModuleVisible'", LinearLayout.class);
    target.seekbarCuxiModule = Utils.findRequiredViewAsType(source, R.id.seekbar_cuxi_module, "field 'seekbarCuxiModule'", LinearLayout.class);
    target.seekbarNongduModule = Utils.findRequiredViewAsType(source, R.id.seekbar_nongdu_module, "field 'seekbarNongduModule'", LinearLayout.class);
    target.seekbarWanquModule = Utils.findRequiredViewAsType(source, R.id.seekbar_wanqu_module, "field 'seekbarWanquModule'", LinearLayout.class);
    target.gxSeekbarModule = Utils.findRequiredViewAsType(source, R.id.gx_seekbar_module, "field 'gxSeekbarModule'", LinearLayout.class);
    // The same steps repeat for each clickable view, and only the cast type differs: ImageButton
    // here, and LinearLayout for gxHebing.
    view = Utils.findRequiredView(source, R.id.gx_miaodian, "field 'gxMiaodian' and method 'onViewClicked'");
    target.gxMiaodian = Utils.castView(view, R.id.gx_miaodian, "field 'gxMiaodian'", ImageButton.class);
    gxMiaodianView = view;
    view.setOnClickListener(new ValrivelMiaodianClick(this,target));
    view = Utils.findRequiredView(source, R.id.gx_mohu, "field 'gxMohu' and method 'onViewClicked'");
    target.gxMohu = Utils.castView(view, R.id.gx_mohu, "field 'gxMohu'", ImageButton.class);
    gxMohuView = view;
    view.setOnClickListener(new ValrivelMohuClick(this,target));
    view = Utils.findRequiredView(source, R.id.gx_yuantu, "field 'gxYuantu' and method 'onViewClicked'");
    target.gxYuantu = Utils.castView(view, R.id.gx_yuantu, "field 'gxYuantu'", TextView.class);
    gxYuantuView = view;
    view.setOnClickListener(new ValrivelYuantuClick(this,target));
    view = Utils.findRequiredView(source, R.id.gx_fq_hebing, "field 'gxFqHebing' and method 'onViewClicked'");
    target.gxFqHebing = Utils.castView(view, R.id.gx_fq_hebing, "field 'gxFqHebing'", ImageView.class);
    gxFqHebingView = view;
    view.setOnClickListener(new ValrivelFqHebingClick(this,target));
    view = Utils.findRequiredView(source, R.id.gx_fq_chaifen, "field 'gxFqChaifen' and method 'onViewClicked'");
    target.gxFqChaifen = Utils.castView(view, R.id.gx_fq_chaifen, "field 'gxFqChaifen'", ImageView.class);
    gxFqChaifenView = view;
    view.setOnClickListener(new ValrivelFqChaifenClick(this,target));
    view = Utils.findRequiredView(source, R.id.gx_fq_chongzhi, "field 'gxFqChongzhi' and method 'onViewClicked'");
    target.gxFqChongzhi = Utils.castView(view, R.id.gx_fq_chongzhi, "field 'gxFqChongzhi'", ImageView.class);
    gxFqChongzhiView = view;
    view.setOnClickListener(new ValrivelFqChongzhiClick(this,target));
    // Not clickable, so a typed lookup alone is enough.
    target.gxFqNumber = Utils.findRequiredViewAsType(source, R.id.gx_fq_number, "field 'gxFqNumber'", TextView.class);
    target.gxWhiteModule = Utils.findRequiredViewAsType(source, R.id.gx_white_module, "field 'gxWhiteModule'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.gx_hebing, "field 'gxHebing' and method 'onViewClicked'");
    target.gxHebing = Utils.castView(view, R.id.gx_hebing, "field 'gxHebing'", LinearLayout.class);
    gxHebingView = view;
    view.setOnClickListener(new ValrivelHebingClick(this,target));
    view = Utils.findRequiredView(source, R.id.gx_chaifen, "field 'gxChaifen' and method 'onViewClicked'");
    target.gxChaifen = Utils.castView(view, R.id.gx_chaifen, "field 'gxChaifen'", LinearLayout.class);
    gxChaifenView = view;
    view.setOnClickListener(new ValrivelChaifenClick(this,target));
    view = Utils.findRequiredView(source, R.id.gx_chongzhi, "field 'gxChongzhi' and method 'onViewClicked'");
    target.gxChongzhi = Utils.castView(view, R.id.gx_chongzhi, "field 'gxChongzhi'", LinearLayout.class);
    gxChongzhiView = view;
    view.setOnClickListener(new ValrivelChongzhiClick(this,target));
    target.gxAddSum = Utils.findRequiredViewAsType(source, R.id.gx_add_sum, "field 'gxAddSum'", TextView.class);
    target.gxCanvasPart = Utils.findRequiredViewAsType(source, R.id.gx_canvas_part, "field 'gxCanvasPart'", LinearLayout.class);
    target.gxTucengPart = Utils.findRequiredViewAsType(source, R.id.gx_tuceng_part, "field 'gxTucengPart'", LinearLayout.class);
    target.gougaoye = Utils.findRequiredViewAsType(source, R.id.gougaoye, "field 'gougaoye'", TextView.class);
    target.gxToumingzhi = Utils.findRequiredViewAsType(source, R.id.gx_toumingzhi, "field 'gxToumingzhi'", TextView.class);
    target.toumingbar = Utils.findRequiredViewAsType(source, R.id.toumingbar, "field 'toumingbar'", SeekBar.class);
    // Last binding: 31 target fields are set in all, ten of them with listeners.
    target.seekbarToumingModule = Utils.findRequiredViewAsType(source, R.id.seekbar_touming_module, "field 'seekbarToumingModule'", LinearLayout.class);
  }

  /**
   * Reverses the constructor: the target's fields are nulled first, then the listeners on the ten
   * kept views are removed and the views are forgotten.
   */
  @Override
  public void unbind() {
    Valrivel target = this.target;
    // A second call fails here because the first call set this.target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the field resets, so the binding stops referring to the screen even while
    // target is still held in the local variable.
    this.target = null;

    // Nulls every field the constructor set, so the screen no longer holds views from the source
    // layout.
    target.gxCuxizhi = null;
    target.gxNongduzhi = null;
    target.gxWanquzhi = null;
    target.eyesFenqu = null;
    target.gxFenquModule = null;
    target.gxShangseModule = null;
    target.gxXiangaoModule = null;
    target.gxYuantuModule = null;
    target.gxFqModuleVisible = null;
    target.seekbarCuxiModule = null;
    target.seekbarNongduModule = null;
    target.seekbarWanquModule = null;
    target.gxSeekbarModule = null;
    target.gxMiaodian = null;
    target.gxMohu = null;
    target.gxYuantu = null;
    target.gxFqHebing = null;
    target.gxFqChaifen = null;
    target.gxFqChongzhi = null;
    target.gxFqNumber = null;
    target.gxWhiteModule = null;
    target.gxHebing = null;
    target.gxChaifen = null;
    target.gxChongzhi = null;
    target.gxAddSum = null;
    target.gxCanvasPart = null;
    target.gxTucengPart = null;
    target.gougaoye = null;
    target.gxToumingzhi = null;
    target.toumingbar = null;
    target.seekbarToumingModule = null;

    // Each listener was built with this binding and the target, so clearing it from its view
    // removes that link on the view side.
    eyesFenquView.setOnClickListener(null);
    eyesFenquView = null;
    gxMiaodianView.setOnClickListener(null);
    gxMiaodianView = null;
    gxMohuView.setOnClickListener(null);
    gxMohuView = null;
    gxYuantuView.setOnClickListener(null);
    gxYuantuView = null;
    gxFqHebingView.setOnClickListener(null);
    gxFqHebingView = null;
    gxFqChaifenView.setOnClickListener(null);
    gxFqChaifenView = null;
    gxFqChongzhiView.setOnClickListener(null);
    gxFqChongzhiView = null;
    gxHebingView.setOnClickListener(null);
    gxHebingView = null;
    gxChaifenView.setOnClickListener(null);
    gxChaifenView = null;
    gxChongzhiView.setOnClickListener(null);
    gxChongzhiView = null;
  }
}
