package com.wellaren.mobile.view.viewflow;

// A view that follows the position of a ViewFlow
public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

	void setViewFlow(ViewFlow view);

	// h is the absolute horizontal scroll position: page index * page width + offset
	void onScrolled(int h, int v, int oldh, int oldv);
}
