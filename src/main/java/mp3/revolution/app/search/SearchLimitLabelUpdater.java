/*
 * Sets a search limit value as text on the label that a SearchLimitListener holds, as a runnable
 * posted to that label.
 */
package mp3.revolution.app.search;

class SearchLimitLabelUpdater implements Runnable {
	final SearchLimitListener parent;
	final int value;

  SearchLimitLabelUpdater(SearchLimitListener searchLimitListener, int i) {
    this.parent = searchLimitListener;
    this.value=i;
  }

  @Override
  public void run() {
    parent.label.setText(String.valueOf(value));
  }
}
