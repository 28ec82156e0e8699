package jp.obdeTia;

import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

class GalleryItem {
	public String folder = "-1";
	public String variant = "-1";
	public String fileName = "-1";

	int index = 0;

	View view = null;

	public GalleryItem(String folder, String variant, String fileName, String index){
		if(folder != null){
			this.folder = folder;
		}
		if(variant != null){
			this.variant = variant;
		}
		if(fileName != null){
			this.fileName = fileName;
		}
		this.fileName = this.fileName.replace(".jpg", "");
		try{
			this.index = Integer.parseInt(index);
		}catch(NumberFormatException e){
			this.index = 0;
		}
	}

	public static GalleryItem findByFolder(ArrayList pages, String filter){
		if(filter != null){
			Iterator iterator = pages.iterator();
			GalleryItem page;
			while(iterator.hasNext()){
				page = (GalleryItem)iterator.next();
				if(page.folder.equals(filter)){
					return page;
				}
			}
		}
		return null;
	}
}
