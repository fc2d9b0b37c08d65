/*
 * Callback that receives the adapter position of the tapped item.
 */
package com.mivorio.dev738650.app832812;

public interface ItemClickListener {

    void onItemClick(int position);
}
