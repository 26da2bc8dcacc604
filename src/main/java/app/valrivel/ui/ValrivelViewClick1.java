package app.valrivel.ui;

import android.view.View;

import com.ixsatec.activity.Valrivel;
import com.ixsatec.activity.Valrivel_ViewBinding;

/**
 * Forwards the view given to a() to Valrivel.onViewClicked, so this route shares one handler.
 */
public class ValrivelViewClick1 extends c.a.b_2 {
  public final Valrivel_ViewBinding binding;
  public final Valrivel valrivel;

  public ValrivelViewClick1(Valrivel_ViewBinding binding, Valrivel valrivel) {
    this.binding = binding;
    this.valrivel = valrivel;
  }

  @Override
  public void a(View view) {
    valrivel.onViewClicked(view);
  }
}
