/*
 * Holds one gallery entry's id, url, image name and integer weight, and finds an entry in a list
 * by id. The constructor keeps "-1" for any null string and uses 0 for a weight that doesn't parse
 * as an integer. findById scans the list in order and returns the first entry whose id equals the
 * given one, or null.
 */
package jp.obdeTia;

import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

class GalleryItem {
	public String id = "-1";
	public String url = "-1";
	public String imageName = "-1";

	int weight = 0;

	View view = null;

	public GalleryItem(String id, String url, String imageName, String weight){
		if(id != null){
			this.id = id;
		}
		if(url != null){
			this.url = url;
		}
		if(imageName != null){
			this.imageName = imageName;
		}
		// Removes every ".jpg" occurrence, not only a trailing one, so "a.jpg" becomes "a".
		this.imageName = this.imageName.replace(".jpg", "");
		try{
			this.weight = Integer.parseInt(weight);
		}catch(NumberFormatException e){
			this.weight = 0;
		}
	}

	public static GalleryItem findById(ArrayList items, String id){
		if(id != null){
			Iterator iterator = items.iterator();
			GalleryItem item;
			while(iterator.hasNext()){
				item = (GalleryItem)iterator.next();
				if(item.id.equals(id)){
					return item;
				}
			}
		}
		return null;
	}
}
