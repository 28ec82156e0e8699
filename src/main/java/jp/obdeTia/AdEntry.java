package jp.obdeTia;

import java.util.ArrayList;
import java.util.Iterator;

class AdEntry {

	public String[][] networkIds=new String[2][3],networkNames=new String[2][3];

	public boolean active, visible, shown, prepared, fallback, loop,limited,done;
	public String key="", packageId="";
	int weight=0, limit=0;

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


	public AdEntry(String k, String p, String n00, String n01, String n02, String n10, String n11, String n12,
			String w, boolean a, boolean v, boolean pr, boolean f, boolean l, String t, String t00, String t01, String t02, String t10, String t11, String t12) {

		shown=false;
		if(k!=null) key=k;
		if(p!=null) packageId=p;
		networkIds[0][0]=n00;networkIds[0][1]=n01;networkIds[0][2]=n02;networkIds[1][0]=n10;networkIds[1][1]=n11;networkIds[1][2]=n12;
		for(int i=0;i<2;i++)
			for(int j=0;j<3;j++)
				if(networkIds[i][j]==null) networkIds[i][j]="";
		active=a;
		visible=v;
		prepared=pr;
		fallback=f;
		loop=l;
		if(w!=null)
			try{weight=Integer.parseInt(w);}
		catch(NumberFormatException e){}

		networkNames[0][0]=t00;networkNames[0][1]=t01;networkNames[0][2]=t02;networkNames[1][0]=t10;networkNames[1][1]=t11;networkNames[1][2]=t12;

		if(t!=null){
			try{
				limit=Integer.parseInt(t);
			}
			catch(NumberFormatException e){
			}
		}

		if(limit!=0)
			limited=true;
		else
			limited=false;

	}

}
