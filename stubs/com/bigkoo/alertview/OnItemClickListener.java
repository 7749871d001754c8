// Stand-in for the bigkoo AlertView library: the item tap callback.
package com.bigkoo.alertview;

public interface OnItemClickListener {

    void onItemClick(Object o, int position);
}
