/*
 * Contract for an indicator bound to a flow view, receiving its switch and scroll callbacks.
 */
package com.zennetix.framework.widget;

public interface FlowIndicator extends FlowView.ViewSwitchListener  
{
  void setFlowView(FlowView view);
  
  void onScrolled(int h, int v, int oldh, int oldv);
  
  
}
