/*
 * Holds one promotable app entry built from string fields. It stores a key and package id,
 * Japanese and English description triples for banner and icon text, flags for new, forced, op and
 * banner-size eligibility, a weight and an icon interval. findByKey looks an entry up by key.
 */
package jp.obdeTia;

import java.util.ArrayList;
import java.util.Iterator;

class AdEntry {

	public String[][] descriptions=new String[2][3],iconDescriptions=new String[2][3];

	public boolean isNew, forced, shown, opAd, banner50, banner250,hasIconInterval,installed;
	public String key="", packageId="";
	int weight=0, iconInterval=0;

	/**
	 * Linear scan that returns the first entry whose key matches. A null key or no match returns
	 * null.
	 */
	public static AdEntry findByKey(ArrayList eventList, String key) {
		AdEntry adEntry ;

		if( key != null){
			Iterator iterator=eventList.iterator();
			while(iterator.hasNext()){
				adEntry=(AdEntry) iterator.next();
				if(adEntry.key.equals(key))return adEntry;
			}
		}
		return null;
	}


	public AdEntry(String appName, String packageName, String descriptionJP0, String descriptionJP1, String descriptionJP2, String descriptionEN0, String descriptionEN1, String descriptionEN2,
			String viewNum, boolean newFlag, boolean forceFlag, boolean opAdFlag, boolean banner50Flag, boolean banner250Flag, String iconIntervalText, String iconDescriptionJP0, String iconDescriptionJP1, String iconDescriptionJP2, String iconDescriptionEN0, String iconDescriptionEN1, String iconDescriptionEN2) {

		shown=false;
		// A null name or package keeps the "" default, so the key.equals call in findByKey has a
		// non-null key.
		if(appName!=null) key=appName;
		if(packageName!=null) packageId=packageName;
		descriptions[0][0]=descriptionJP0;descriptions[0][1]=descriptionJP1;descriptions[0][2]=descriptionJP2;descriptions[1][0]=descriptionEN0;descriptions[1][1]=descriptionEN1;descriptions[1][2]=descriptionEN2;
		// Null banner descriptions become ""; icon descriptions are stored as given.
		for(int i=0;i<2;i++)
			for(int j=0;j<3;j++)
				if(descriptions[i][j]==null) descriptions[i][j]="";
		isNew=newFlag;
		forced=forceFlag;
		opAd=opAdFlag;
		banner50=banner50Flag;
		banner250=banner250Flag;
		// A null or non-numeric count leaves the weight at 0: "5" gives 5 and "abc" gives 0.
		if(viewNum!=null)
			try{weight=Integer.parseInt(viewNum);}
		catch(NumberFormatException e){}

		iconDescriptions[0][0]=iconDescriptionJP0;iconDescriptions[0][1]=iconDescriptionJP1;iconDescriptions[0][2]=iconDescriptionJP2;iconDescriptions[1][0]=iconDescriptionEN0;iconDescriptions[1][1]=iconDescriptionEN1;iconDescriptions[1][2]=iconDescriptionEN2;

		if(iconIntervalText!=null){
			try{
				iconInterval=Integer.parseInt(iconIntervalText);
			}
			catch(NumberFormatException e){
			}
		}

		// Any nonzero interval sets the flag, including a negative one.
		if(iconInterval!=0)
			hasIconInterval=true;
		else
			hasIconInterval=false;

	}

}
