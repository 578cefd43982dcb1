/*
 * Records which pages of a document have been viewed as "from:to" page ranges and turns them into
 * a completion percentage. addPage() groups pages that arrive within two of each other into
 * ranges. toRangeString() puts the prefix ranges in front of those ranges. getMergedRanges() then
 * appends the initial ranges and normalizes the whole text by sorting, dropping covered ranges and
 * joining ranges that are at most two pages apart. getPercent() compares the total of the merged
 * ranges with the page count.
 */
package com.privofen.smartnetsync.core;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ProgressTracker
{
  /**
   * Holds the pages of one range, inclusive at both ends; both are -1 until addPage() sets them.
   */
  class Range
  {
    int start = -1;
    int end = -1;
  }

  private ArrayList<Range> ranges = new ArrayList<Range>();
  /**
   * Page from the previous addPage() call, used to decide whether a new page continues the current
   * range.
   */
  private int lastPage = 0;
  private int currentIndex = 0;
  private String suffixRanges;
	private String prefixRanges;

  /**
   * Is the same object as ranges.get(currentIndex) once addPage() has stored it, so changing its
   * fields changes the stored range.
   */
  Range currentRange = new Range();

  private int totalPages;

  /**
   * initRanges is appended after the tracked ranges when merging and is also read by
   * getFirstRangeEnd(); preSplitRanges is placed before them by toRangeString().
   */
  public ProgressTracker(String initRanges, String preSplitRanges, int pageCount) {
    suffixRanges = initRanges;
	this.prefixRanges = preSplitRanges;
    totalPages = pageCount;
  }

  // normalize range text
  // input  - range text ("from:to" pairs separated by ,)
  // return - merged range text
  private String normalizeRanges(String mergeRanges) {
    // Example with 100 pages: "4:10,1:5,12:20,30:31" sorts to 1:5, 4:10, 12:20, 30:31. Since 4
    // comes before 5 and 12 is two past 10, the first three join into 1:20. Page 30 is ten past 20
    // and starts a new range, giving "1:20,30:31".
    try {
      String merged = "";

      // if range text has last , remove
      if (mergeRanges.endsWith(",")) {
        mergeRanges = mergeRanges.substring(0, mergeRanges.length() - 1);
      }

      // if range text has first , remove
      if (mergeRanges.startsWith(",")) {
        mergeRanges = mergeRanges.substring(1);
      }

      // span range
      String[] spanranges = mergeRanges.split(",");

      List<String[]> list = new ArrayList<String[]>();

      // convert string range information to list of string array
      for(int c=0;c<spanranges.length; c++) {
        String[] intervalRanges = spanranges[c].split(":");
        list.add(intervalRanges);
      }

      // start page mapped to the largest end page
      Map<Integer, Integer> map = new HashMap<Integer, Integer>();

      // convert list information to the merged map with page duplicated
      for(String[] v : list) {
        // For a repeated start page the largest end wins, so "3:5,3:9" keeps 3:9.
        if(map.size() == 0) {
          map.put(Integer.parseInt(v[0]), Integer.parseInt(v[1]));
        } else {
          if(map.get(Integer.parseInt(v[0])) == null) {
            map.put(Integer.parseInt(v[0]), Integer.parseInt(v[1]));
          } else {
            if(map.get(Integer.parseInt(v[0])) < Integer.parseInt(v[1]))
              map.put(Integer.parseInt(v[0]), Integer.parseInt(v[1]));
          }
        }
      }

      // encapsulation of map in a 2 dimensional array
      int[][] mapArr = (int[][]) Array.newInstance(int.class, new TreeMap<Integer, Integer>(map).size(), 2);

      Iterator iterator = new TreeMap<Integer, Integer>(map).entrySet().iterator();

      int index = 0;
      while (iterator.hasNext()) {
        Map.Entry mapEntry = (Map.Entry) iterator.next();
        mapArr[index][0] = (Integer) mapEntry.getKey();
        mapArr[index][1] = (Integer) mapEntry.getValue();
        index++;
      }

      // remove duplicated range and merge wrong range
      int span = 0;
      int[][] noDupMap = (int[][]) Array.newInstance(int.class, new TreeMap<Integer, Integer>(map).size(), 2);
      for(int r = 0; r < mapArr.length; r++) {
        int fromRng = mapArr[r][0];
        int toRng   = mapArr[r][1];

        if(span == 0) {
          noDupMap[span][0] = fromRng;
          noDupMap[span][1] = toRng;
          span++;
        } else {
          // A range ending at or before the current merged end lies inside it and is dropped. Ends
          // beyond the page count are cut to it, but the first range is copied unchanged.
          if(noDupMap[span-1][1] < toRng)
          {
            if(toRng > totalPages)
              toRng = totalPages;

            // A gap of up to two pages counts as continuous, the same distance addPage() uses.
            if(fromRng - noDupMap[span-1][1] <= 2) {
              noDupMap[span-1][1] = toRng;
            } else {
              noDupMap[span][0] = fromRng;
              noDupMap[span][1] = toRng;
              span++;
            }
          }
        }
      }

      // create the merged range text
      for(int i = 0; i < span; i++) {
        merged += String.valueOf(noDupMap[i][0]) + ":" + String.valueOf(noDupMap[i][1]) + ",";
      }

      // remove last , character
      if(merged.endsWith(",")) merged = merged.substring(0, merged.length()-1);

      return merged;
    } catch(Exception e) {
      // Empty text, a pair without ":" or a non-number throws here, so the method returns an empty
      // string.
      e.printStackTrace();
    }

    return "";
  }

  /**
   * Puts the prefix ranges first, then the ranges collected since construction, joined with commas
   * and with no trailing comma.
   */
  public String toRangeString() {
    String rangeString = "";

    if(!prefixRanges.equals("")) rangeString = prefixRanges + ",";

    for (int i=0; i < ranges.size(); i++) {
      rangeString += String.valueOf(ranges.get(i).start) + ":" + String.valueOf(ranges.get(i).end) + ",";
    }

    // remove last , character
    if(rangeString.endsWith(",")) rangeString = rangeString.substring(0, rangeString.length()-1);

    return rangeString;
  }

  public void addPage(int page) {
    // Any page from totalPages - 1 upward is recorded as totalPages, so page 49 of 50 becomes 50.
    if((totalPages - page) <= 1) {
      page = totalPages;
    }

    if(ranges.size() == 0) {
      currentRange.end = currentRange.start = page;
      lastPage = page;
      ranges.add(currentIndex, currentRange);
    } else if(Math.abs(page - lastPage) <= 2) {
      if(page < currentRange.start) {
        currentRange.start = page;
      } else if(page > currentRange.end) {
        currentRange.end = page;
      }
      lastPage = page;
      ranges.set(currentIndex, currentRange);
    } else if(Math.abs(ranges.get(currentIndex).end - ranges.get(currentIndex).start) <= 2) {
      currentRange.end = currentRange.start = page;
      lastPage = page;
      ranges.set(currentIndex, currentRange);
    } else {
      // After a longer range such as 10:13, a jump to 30 keeps that range and starts a new range
      // 30:30.
      currentIndex++;

      currentRange = new Range();
      currentRange.end = currentRange.start = page;
      lastPage = page;
      ranges.add(currentIndex, currentRange);
    }

    // A previous range whose start is not below its end, meaning a single page, is removed, and
    // the index moves back onto the current range.
    if(currentIndex > 0) {
      if (ranges.get(currentIndex-1).start >= ranges.get(currentIndex-1).end) {
        ranges.remove(currentIndex-1);
        currentIndex--;
      }
    }
  }

  public String getMergedRanges() {
    String rangeStr = toRangeString();
    // The initial ranges are added after a comma; normalizeRanges() strips the leading or trailing
    // comma when either side is empty.
    rangeStr += (","+suffixRanges);

    return normalizeRanges(rangeStr);
  }

  /**
   * Returns the end page of the first pair in the initial ranges, such as 8 for "3:8,20:25", or 0
   * when there is no pair or it does not parse.
   */
  public int getFirstRangeEnd() {
    int firstRangeEnd = 0;

    try {
      if(suffixRanges.contains(",")) {
        String ranges[] = suffixRanges.split(",");
        if(ranges[0].contains(":")) {
          String[] firstRange = ranges[0].split(":");

          firstRangeEnd = Integer.valueOf(firstRange[1]).intValue();
        }
      } else if(suffixRanges.contains(":")) {
        String[] firstRange = suffixRanges.split(":");

        firstRangeEnd = Integer.valueOf(firstRange[1]).intValue();
      }
    } catch(Exception e) {
      e.printStackTrace();
    }

    return firstRangeEnd;
  }

  /**
   * Each merged range counts as to minus from pages, so 5:5 adds nothing. Example with 200 pages:
   * "1:100,150:200" counts 99 + 50 = 149, which is 74.5 percent, truncated to 74. Any result of 98
   * or more is reported as 100.
   */
  public int getPercent() {
    String stringMap = getMergedRanges();
    String[] spanranges = stringMap.split(",");
    List<String[]> list = new ArrayList<String[]>();

    for(int c=0;c<spanranges.length; c++) {
      // An empty merged string splits into one empty piece, which is skipped here, so the count
      // and the percentage are then 0.
      if(!spanranges[c].equals("")) {
        String[] intervalRanges = spanranges[c].split(":");
        list.add(intervalRanges);
      }
    }

    int count = 0;
    for(String[] v : list) {
      count += Integer.parseInt(v[1]) - Integer.parseInt(v[0]);
    }

    int percent = (int)(((double) count / (double)(totalPages)) * 100);
	if(percent >= 98) percent = 100;
    return percent;
  }
}
