/*
 * Debouncing click listener that keeps the binding and Valrivel passed in; each click the base
 * class lets through reaches onViewClicked on that Valrivel along with the clicked view.
 */
package app.valrivel.ui;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.ixsatec.activity.Valrivel;
import com.ixsatec.activity.Valrivel_ViewBinding;

/**
 * Forwards the view given to doClick() to Valrivel.onViewClicked, so this route shares one handler.
 */
public class ValrivelHebingClick extends DebouncingOnClickListener {
  public final Valrivel_ViewBinding binding;
  public final Valrivel valrivel;

  public ValrivelHebingClick(Valrivel_ViewBinding binding, Valrivel valrivel) {
    this.binding = binding;
    this.valrivel = valrivel;
  }

  @Override
  public void doClick(View view) {
    valrivel.onViewClicked(view);
  }
}
