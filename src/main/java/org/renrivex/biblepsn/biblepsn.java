/*
 * Shows one chapter of a book as HTML loaded from an asset file, with a book picker, a chapter
 * picker and back and forward buttons. The book picker drives the chapter picker: choosing a book
 * rebuilds the chapter list from aChPerBook and resets it to the first chapter, and navTo then
 * turns the two selected positions into an asset name such as "john-3.ptx". aEnBooks, aPsBooks and
 * aChPerBook are parallel arrays indexed by the book picker's position, so all three must keep the
 * same order and length. Text size is kept as a scale of the TextView's starting size, so zooming
 * never compounds.
 */
package org.renrivex.biblepsn;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class biblepsn extends Activity {
	
  /**
   * Selects the book; its position indexes aEnBooks, aPsBooks and aChPerBook.
   */
  private Spinner spinner;
  /**
   * Selects the chapter; position 0 is chapter 1.
   */
  private Spinner spinner2;
  private SpinnerAdapter adapter;
  private SpinnerAdapter adapter2;
  private ScrollView sv;
  private TextView tv;
  private Button backbutton;
  private Button fwdbutton;
  private AssetManager mngr;
  /**
   * Last scale passed to zoomTo; stays 0 until zoomTo is first called.
   */
  private float fScale;
  /**
   * Default text size in pixels, read from a fresh TextView before any zoom; every zoom multiplies
   * this base, not the current size.
   */
  private float fTextSize;
  private Typeface face;
  
  // matching common english names
  private String[] aEnBooks = new String[] {
		  "matthew",
		  "mark",
		  "luke",
		  "john",
		  "acts",
		  "romans",
		  "1-corinthians",
		  "2-corinthians",
		  "galatians",
		  "ephesians",
		  "philippians",
		  "colossians",
		  "1-thessalonians",
		  "2-thessalonians",
		  "1-timothy",
		  "2-timothy",
		  "titus",
		  "philemon",
		  "hebrews",
		  "james",
		  "1-peter",
		  "2-peter",
		  "1-john",
		  "2-john",
		  "3-john",
		  "jude",
		  "revelation"
  };
  
  // Pashto book names
  private String[] aPsBooks = new String [] {
		  "\ufee3\ufe98\ufef0",
		  "\ufee3\ufeae\ufed7\ufeee\ufeb1",
		  "\ufedf\u064f\ufeee\ufed7\ufe8e",
		  "\ufef3\ufeee\ufea3\ufee8\ufe8e",
		  "\ufd85\ufecb\ufee4\ufe8e\ufedd",
		  "\ufead\u064f\ufeed\ufee3\ufef4\ufe8e\ufee7\ufeee",
		  "\ufb90\ufeee\ufead\ufee7\ufe98\ufef4\ufe8e\ufee7\ufeee \u0627\u0648\u0644",
		  "\ufb90\ufeee\ufead\ufee7\ufe98\ufef4\ufe8e\ufee7\ufeee \ufea9\ufeed\ufef3\ufee2",
		  "\ufd6f\ufee0\ufe98\ufef4\ufe8e\ufee7\ufeee",
		  "\u0627\u0650\ufed3\u0650\ufeb4\ufef4\ufe8e\ufee7\ufeee",
		  "\ufed3\ufef4\ufee0\ufef4\ufdf7\ufef4\ufe8e\ufee7\ufeee",
		  "\ufb90\ufeee\ufedf\ufeee\ufeb3\ufef4\ufe8e\ufee7\ufeee",
		  "\ufe97\u0650\ufeb4\ufe8e\ufedf\ufeee\ufee7\ufef4\ufb91\ufe8e\ufee7\ufeee \u0627\u0648\u0644",
		  "\ufe97\u0650\ufeb4\ufe8e\ufedf\ufeee\ufee7\ufef4\ufb91\ufe8e\ufee7\ufeee \ufea9\ufeed\ufef3\ufee2",
		  "\ufe97\ufef4\ufee4\ufeee\ufe97\ufef4\ufeee\ufeb1 \u0627\u0648\u0644",
		  "\ufe97\ufef4\ufee4\ufeee\ufe97\ufef4\ufeee\ufeb1 \ufea9\ufeed\ufef3\ufee2",
		  "\ufe97\ufef4\ufec2\ufeee\ufeb1",
		  "\ufed3\ufef4\ufee0\ufef4\ufee4\ufeee\ufee5",
		  "\ufecb\ufe92\ufeae\u0627\ufee7\ufef4\ufe8e\ufee7\ufeee",
		  "\ufef3\ufecc\ufed8\u064f\ufeee\ufe8f",
		  "\ufdf6\ufec2\ufeae\ufeed\ufeb1 \ufead\ufeb3\u064f\ufeee\ufedd \u0627\u0648\u0644",
		  "\ufdf6\ufec2\ufeae\ufeed\ufeb1 \ufead\ufeb3\u064f\ufeee\ufedd \ufea9\ufeed\ufef3\ufee2",
		  "\ufef3\ufeee\ufea3\ufee8\ufe8e \ufead\ufeb3\u064f\ufeee\ufedd \u0627\u0648\u0644",
		  "\ufef3\ufeee\ufea3\ufee8\ufe8e \ufead\ufeb3\u064f\ufeee\ufedd \ufea9\ufeed\ufef3\ufee2",
		  "\ufef3\ufeee\ufea3\ufee8\ufe8e \ufead\ufeb3\u064f\ufeee\ufedd \ufea9\ufead\ufef3\ufee2",
		  "\ufef3\ufeec\ufeee\ufea9\u0627\ufee9",
		  "\ufee3\u064f\ufb91\ufe8e\ufeb7\ufed4\ufeea"
  };
  
  /**
   * Chapter count for each book, in the same order as aEnBooks; navTo and the buttons use it as
   * the upper bound for chapter numbers.
   */
  private int[] aChPerBook = new int[] { 28,16,24,21,28,16,16,13,6,6,4,4,5,3,6,4,3,1,13,5,5,3,5,1,1,1,22 };

  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.main);
    
    spinner = (Spinner) findViewById(R.id.spinner);
    spinner.setPrompt("");
    adapter = new SpinnerAdapter(this, android.R.layout.simple_spinner_item, aPsBooks);
    spinner.setAdapter(adapter);
    
    spinner2 = (Spinner) findViewById(R.id.spinner2);
    spinner2.setPrompt("");
    // Placeholder list, replaced by the resetChapter call below with one entry for each chapter of
    // the selected book.
    String [] aNumbers = new String[] {"1","2","3"};
    adapter2 = new SpinnerAdapter(this, android.R.layout.simple_spinner_item, aNumbers);
    spinner2.setAdapter(adapter2);
    
    backbutton = (Button) findViewById(R.id.backbutton);
    fwdbutton = (Button) findViewById(R.id.fwdbutton);
    
    resetChapter();
    
    mngr = getAssets();
    
    // One of three scroll view classes is chosen by the release string, so exactly one is created
    // and added.
    if (froyoOrNewer()) {
    	sv = new GestureScrollView(this);
    } else if (donutOrNewer()) {
    	sv = new GestureScrollViewPreFroyo(this);
    } else {
    	sv = new GestureScrollViewPreDonut(this);
    }

    LinearLayout layout = (LinearLayout) findViewById(R.id.outerLayout);
    layout.addView(sv);

    // The first asset is hard-coded to match the pickers' starting positions, book 0 and chapter
    // 1.
    CharSequence csBibleText = readAsset("matthew-1.ptx",mngr);
    
    tv = new TextView(this);
    // Taken before any zoom, so it serves as the base for zoomTo and getZoom.
    fTextSize = tv.getTextSize();
    face=Typeface.createFromAsset(getAssets(), "DejaVuPashtoB.ttf");
    tv.setTypeface(face);
    tv.setGravity(Gravity.RIGHT);
    tv.setBackgroundColor(Color.WHITE);
    tv.setTextColor(Color.BLACK);
    tv.setPadding(0,0,getPixelsForDp(6),0);
    tv.setText(Html.fromHtml(csBibleText.toString()));
    tv.setLineSpacing(0, 1.1f);
    tv.setMovementMethod(LinkMovementMethod.getInstance());
 
    sv.addView(tv);
    
    fwdbutton.setOnClickListener(new OnClickListener() {
      public void onClick(View view) {
        navNextChapter();
      }
    });
    backbutton.setOnClickListener(new OnClickListener() {
      public void onClick(View view) {
    	navPrevChapter();
      }
    });
    spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Hidden here and shown again by navTo once the new text is in place.
			sv.setVisibility(ScrollView.INVISIBLE);
			// Rebuilds the chapter list first, so navTo reads chapter 1 of the new book and not a
			// chapter number left over from the old one.
			resetChapter();
			navTo();
		}
		public void onNothingSelected(AdapterView<?> parent) { }
    });
    spinner2.setOnItemSelectedListener(new OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			sv.setVisibility(ScrollView.INVISIBLE);
			navTo();
		}
		public void onNothingSelected(AdapterView<?> parent) { }
    });
  }
  
  private void resetChapter() {
	// Builds the labels "1".."n" in the script of pashtoNumber; for example the book at position
	// 17 has a count of 1 and gets a single entry.
	int iChapters = aChPerBook[spinner.getSelectedItemPosition()];
	String [] aNumbers = new String[iChapters];
	for (int i=1; i<=iChapters; i++) {
		aNumbers[i-1] = pashtoNumber(i);
	}
	adapter2 = new SpinnerAdapter(this, android.R.layout.simple_spinner_item, aNumbers);
    spinner2.setAdapter(adapter2);
	spinner2.setSelection(0);
  }
  
  public void navNextChapter() {
	// The chapter number is clamped to the book's range, so pressing forward on the last chapter
	// selects it again and reloads it.
	int iChapter = getCurrentChapter();
	iChapter += 1;
	int iNumChapters = getNumChapters();
	if (iChapter > iNumChapters) {
		iChapter = iNumChapters;
	}
	// navTo is called directly rather than through the chapter picker's listener, so the page
	// refreshes even when the selection does not change.
	spinner2.setSelection(iChapter - 1);
	navTo();
  }
  
  public void navPrevChapter() {
	int iChapter = getCurrentChapter();
	iChapter -= 1;
	if (iChapter < 1) {
		iChapter = 1;
	}
	spinner2.setSelection(iChapter - 1);
	navTo();
  }
  
  public float getScale() {
	return(fScale); 
  }
   
  /**
   * The size is set in pixels from the fixed base; for example a base of 20 px and a scale of 1.5
   * give 30 px.
   */
  public void zoomTo(float fNewScale) {
	fScale = fNewScale;
	tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fScale * fTextSize);
  } 
  
  /**
   * Derived from the TextView's actual size, so it reflects the real zoom even before zoomTo has
   * been called, when it returns 1.
   */
  public float getZoom() {
	return(tv.getTextSize() / fTextSize);
  }
  
  public int getCurrentChapter() {
	return spinner2.getSelectedItemPosition() + 1;
  }

  public int getNumChapters() {
	return aChPerBook[spinner.getSelectedItemPosition()];
  }

  /**
   * Checks prefixes of the release string: "2.1-update1" returns false and "2.2.1" returns true.
   */
  private static boolean froyoOrNewer() {
	if (android.os.Build.VERSION.RELEASE.startsWith("0.") ||
		android.os.Build.VERSION.RELEASE.startsWith("1.") ||
		android.os.Build.VERSION.RELEASE.startsWith("2.0") ||
		android.os.Build.VERSION.RELEASE.startsWith("2.1")) {
		return false;
	} else {
		return true;	
	}
  }

  private static boolean donutOrNewer() {
	// For example "1.5" returns false and "1.6" returns true.
	if (android.os.Build.VERSION.RELEASE.startsWith("1.0") ||
		android.os.Build.VERSION.RELEASE.startsWith("1.1") ||
	    android.os.Build.VERSION.RELEASE.startsWith("1.2") ||
	    android.os.Build.VERSION.RELEASE.startsWith("1.3") ||
	    android.os.Build.VERSION.RELEASE.startsWith("1.4") ||
	    android.os.Build.VERSION.RELEASE.startsWith("1.5") ||
	    android.os.Build.VERSION.RELEASE.startsWith("0.")) {
		return false;
	} else {
		return true;	
	}
  }
    
  public void navTo() {
   	
	int iChapter = getCurrentChapter();
	String sChapterNo = Integer.toString(iChapter);
	// The book position selects the English file stem; for example position 1 with chapter 3 gives
	// "mark-3.ptx".
	int pos = spinner.getSelectedItemPosition();
    String sBookName = aEnBooks[pos];
    String sFile = sBookName + "-" + sChapterNo + ".ptx";
    
    CharSequence csBibleText = readAsset(sFile,mngr);
    // The text is cleared and the view scrolled to the top before the new chapter is set, so a new
    // chapter always opens at its start.
    tv.setText("");
    sv.fullScroll(ScrollView.FOCUS_UP);
    tv.setText(Html.fromHtml(csBibleText.toString()));
    sv.setVisibility(ScrollView.VISIBLE);
    
	int iNumChapters = getNumChapters();
	// The back button is hidden on chapter 1 and the forward button on the last chapter; a book
	// with one chapter hides both.
	if (iChapter <= 1) {
		backbutton.setVisibility(Button.INVISIBLE);
	} else {
		backbutton.setVisibility(Button.VISIBLE);
	}
	if (iChapter >= iNumChapters) {
		fwdbutton.setVisibility(Button.INVISIBLE);
	} else {
		fwdbutton.setVisibility(Button.VISIBLE);
	}
  } 

  // Returns the asset's text, or an empty string if it cannot be read
  public static CharSequence readAsset(String asset, AssetManager mngr) {
	StringBuilder buf = new StringBuilder();
	BufferedReader in = null;
	try {
 	  in =new BufferedReader(new InputStreamReader(mngr.open(asset)));
 	  String str;
      while ((str=in.readLine()) != null) {
        // Every line gains a trailing newline, including a last line that had none in the file.
        buf.append(str).append('\n');
      }
	} catch (IOException e) {
	  // A read failure yields empty text, so the page shows blank rather than failing; the close
	  // in finally still runs.
	  return "";
	} finally {
	  try {
	     if (in != null) {
	        in.close();
	     }
	  } catch (IOException e) {
	  }
	}
	// The builder itself is returned as the CharSequence; callers convert it with toString.
	return buf;
  }
  
  /**
   * Replaces each ASCII digit with the character at 0x6F0 plus that digit's value; for example 12
   * becomes the pair 0x6F1, 0x6F2.
   */
  private String pashtoNumber(int number) {
	  String sWord = Integer.toString(number);
	  char [] c = new char[sWord.length()];
	  for (int i=0; i<sWord.length(); i++) {
	     c[i] = sWord.charAt(i);
	     if (c[i] == '0') c[i] = 0x6f0;
	     if (c[i] == '1') c[i] = 0x6f1;
	     if (c[i] == '2') c[i] = 0x6f2;
	     if (c[i] == '3') c[i] = 0x6f3;
	     if (c[i] == '4') c[i] = 0x6f4;
	     if (c[i] == '5') c[i] = 0x6f5;
	     if (c[i] == '6') c[i] = 0x6f6;
	     if (c[i] == '7') c[i] = 0x6f7;
	     if (c[i] == '8') c[i] = 0x6f8;
	     if (c[i] == '9') c[i] = 0x6f9;
	  }
	  return new String(c);
  }
  
  private int getPixelsForDp(int dis_in_dp) {
		// Get the screen's density scale
		final float scale = getResources().getDisplayMetrics().density;
		// Convert the dps to pixels, based on density scale
		return (int) (dis_in_dp * scale + 0.5f);
  }


  /**
   * Draws both the closed picker and its drop-down rows right-aligned, padded on the right and in
   * the activity's typeface, using the same styling as the chapter text.
   */
  private class SpinnerAdapter extends ArrayAdapter<String> {
  
    String[] items = new String[] {};
    Context context;

    public SpinnerAdapter(Context context, int textViewResourceId, String[] objects) {
        super(context, textViewResourceId, objects);
        // The adapter keeps its own reference to the array so the row views can index it by
        // position.
        items = objects;
        this.context = context;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and only its text and style are reset, so every row must set
        // all of these fields.
        if (convertView == null) {
           LayoutInflater inflater = LayoutInflater.from(context);
           convertView = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
        }
        TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
        tv.setText(items[position]);
        tv.setGravity(Gravity.RIGHT);
        tv.setPadding(0,0,getPixelsForDp(6),0);
        tv.setTypeface(face);
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The same styling as getDropDownView, applied to the closed picker so it matches the open
        // list.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
        }
        TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
        tv.setText(items[position]);
        tv.setGravity(Gravity.RIGHT);
        tv.setPadding(0,0,getPixelsForDp(6),0);
        tv.setTypeface(face);
        return convertView;
    }  
}
  
}
