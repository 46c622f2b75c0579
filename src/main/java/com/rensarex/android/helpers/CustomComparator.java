/*
 * Provides two static comparators: one orders country-key strings with a fixed list of names
 * first, and the other orders CountryData by display name.
 */
package com.rensarex.android.helpers;

import com.rensarex.android.data.CountryData;

import java.util.Comparator;

public class CustomComparator {
    /**
     * Ranks "international" first, then spain, england, germany, italy, france, portugal and
     * netherlands, and puts all other strings after them in natural String order. Each pair of
     * checks returns only when exactly one side is that name, so two equal names fall through to
     * compareTo and give 0. For example, compare("italy","brazil") returns -1 at the italy check,
     * although "brazil" sorts first alphabetically. All matching is case-sensitive.
     */
    public static Comparator<String> myComparator = new Comparator<String>() {
    
        @Override
        public int compare(String s1, String s2) {
            
            if(s1.equals("international") && !s2.equals("international")) return -1;
            if(!s1.equals("international") && s2.equals("international")) return 1;
            
            if(s1.equals("spain") && !s2.equals("spain")) return -1;
            if(!s1.equals("spain") && s2.equals("spain")) return 1;
            
            if(s1.equals("england") && !s2.equals("england")) return -1;
            if(!s1.equals("england") && s2.equals("england")) return 1;
            
            if(s1.equals("germany") && !s2.equals("germany")) return -1;
            if(!s1.equals("germany") && s2.equals("germany")) return 1;
            
            if(s1.equals("italy") && !s2.equals("italy")) return -1;
            if(!s1.equals("italy") && s2.equals("italy")) return 1;
            
            if(s1.equals("france") && !s2.equals("france")) return -1;
            if(!s1.equals("france") && s2.equals("france")) return 1;
 
            if(s1.equals("portugal") && !s2.equals("portugal")) return -1;
            if(!s1.equals("portugal") && s2.equals("portugal")) return 1;
            
            if(s1.equals("netherlands") && !s2.equals("netherlands")) return -1;
            if(!s1.equals("netherlands") && s2.equals("netherlands")) return 1;
 
            return s1.compareTo(s2);
        }
    };
    
    public static Comparator<CountryData> CountryDataComparator = new Comparator<CountryData>() {

        @Override
        public int compare(CountryData s1, CountryData s2) {
           // Compares names case-sensitively with compareTo, and a null name throws
           // NullPointerException.
           return s1.getName().compareTo(s2.getName());
        }
    };
 
}
