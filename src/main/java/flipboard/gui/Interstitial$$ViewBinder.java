/*
 * Sets Interstitial's serviceLogo from the interstitial_logo view in source and clears it on
 * unbind; a missing view makes findRequiredView fail with the field description.
 */
package flipboard.gui;

import butterknife.ButterKnife;

import flipboard.app.R;

public class Interstitial$$ViewBinder<T extends flipboard.gui.Interstitial> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    target.serviceLogo = finder.castView(finder.findRequiredView(source, R.id.interstitial_logo, "field 'serviceLogo'"), R.id.interstitial_logo, "field 'serviceLogo'");
  }

  @Override
  public void unbind(T target) {
    target.serviceLogo = null;
  }
}
