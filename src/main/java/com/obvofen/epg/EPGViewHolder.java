/*
 * Holds one guide-list row's child views, stored as the row's tag so EpgAdapter skips repeated
 * lookups.
 */
package com.obvofen.epg;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class EPGViewHolder {
	TextView epgtime;
	TextView epgname;
	ImageView recIcon;
	CheckBox epgremind;
	TextView epgtext;
	ImageView recImg;
}
