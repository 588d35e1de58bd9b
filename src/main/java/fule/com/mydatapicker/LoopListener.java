package fule.com.mydatapicker;

// Told by LoopView (message 3000) the index of the item that settled at the centre.
public interface LoopListener {
	void onItemSelect(int item);
}
