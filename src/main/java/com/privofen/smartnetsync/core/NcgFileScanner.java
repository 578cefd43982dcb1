/*
 * Finds files ending in .sd.ncg on device storage. searchStorageRoots walks /mnt and /storage
 * recursively and collects matching files. It drops files whose canonical path differs from their
 * absolute path on API levels below 23, and files with "legacy" in the path, then replaces the
 * rest with their distinct parent folders. findNcgByName lists those folders for names containing
 * a query, ignoring case, and findNcgFiles lists a single folder without recursion. Results live
 * in shared lists that each search clears and refills, so a returned list changes on the next
 * call.
 */
package com.privofen.smartnetsync.core;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class NcgFileScanner {
 
	private static String logTag = "PALLYCON_CORE_TAG";
	private static NcgFileScanner instance = null;
 
	private Context context = null;
	private ArrayList<File> directories = new ArrayList<File>();
	private ArrayList<File> foundFiles = null;
	/**
	 * Holds matching .sd.ncg files during the scan and, after normalizeRoots, their parent
	 * folders.
	 */
	private ArrayList<File>	searchRoots = null;
	private String query = "";
 
	public NcgFileScanner(Context context) {
		this.context = context;
	}
 	 

	/**
	 * Creates the shared scanner on first call with the application context. Later calls return
	 * that same instance whatever context they pass.
	 */
	public static NcgFileScanner getInstance ( Context context) {
 
		if ( instance == null) {
			instance = new NcgFileScanner(context.getApplicationContext());
		}
 
		return instance;
	}

	
	// Private Methods
	
	// 특정 폴더만 스캔한다
	private void scanFolder (File folder) {
 
		if ( foundFiles == null) {
			foundFiles = new ArrayList<File>();
		}
 
		// Clearing here means findNcgFiles returns only this folder's matches.
		foundFiles.clear();
		directories.clear();
 
		collectNcgFiles(folder);
	}

	// 해당 폴더의 sd.ncg 파일을 모은다.
	private ArrayList<File> collectNcgFiles ( File rootFolder) {
 
		// listFiles gives null for a non-directory or an I/O error, and the null check turns that
		// into an empty result.
		File[] roots = rootFolder.listFiles();
		if ( roots != null && roots.length > 0) {
			for (int i=0 ; i < roots.length ;i++) {
				if ( roots[i].getName().endsWith(".sd.ncg")) {
					foundFiles.add(roots[i]);
				}
			}
		}
 
		return directories;
	}
	
	// 검색 루트 폴더들에서 이름이 포함된 sd.ncg 파일을 모은다.
	private ArrayList<File> collectNcgByName ( String name) {
 
		// searchRoots must already be filled by searchStorageRoots or getStorageRoots, or this
		// loop throws NullPointerException.
		for (File file : searchRoots) {
			File[] roots = file.listFiles();
			if ( roots != null && roots.length > 0) {
				for (int i=0 ; i < roots.length ;i++) {
					if ( roots[i].getName().endsWith(".sd.ncg") &&
						roots[i].getName().toUpperCase().contains(name.toUpperCase())) {
							foundFiles.add(roots[i]);
					}
				}
			}
		}
 
		return foundFiles;
	}
 	 
	 
	private void removeInvalidRoots() {
 
		// Walks backwards so that remove(i) does not shift entries not yet visited.
		for (int i= searchRoots.size() - 1; i >= 0 ; i--) {
			try {
				if ( isLinkedPath(searchRoots.get(i)) == true)
					searchRoots.remove(i);
				else if ( searchRoots.get(i).getAbsolutePath().contains("legacy") == true)
					searchRoots.remove(i);
			} catch (IOException e) {
				// A file whose canonical path cannot be resolved is logged and kept.
				SyncLogger.logException(context, "EXCEPTION", e);
			}
		}
 	}
 	
 	private ArrayList<File> scanRecursively(File folder) {

		File[] roots = folder.listFiles();

		if ( roots != null && roots.length > 0) {
			for (int i=0 ; i < roots.length ;i++){
				if ( roots[i].isDirectory() == true) {
 					directories.add(roots[i]);
					scanRecursively(roots[i]);
				} else {
					if ( roots[i].getName().endsWith(".sd.ncg")) {
						searchRoots.add(roots[i]);
					}
				}
 			}
		}

		return directories;
	}

 
	// 찾은 파일을 부모 폴더로 바꾸고 중복된 폴더는 제거한다.
	private void normalizeRoots() {
		// Walks backwards. For [/storage/a/x.sd.ncg, /storage/a/y.sd.ncg], y becomes /storage/a;
		// x's parent is then already present, so x is removed, leaving [/storage/a].
		for (int i= searchRoots.size() - 1; i >= 0 ; i--) {

			if ( searchRoots.get(i).getParent() != null) {
				File parent = searchRoots.get(i).getParentFile();
				if ( searchRoots.contains(parent) == false)
					searchRoots.set(i, parent);
				else 
					searchRoots.remove(i);
			}
		}
	}
	
	private boolean isLinkedPath(File file) throws IOException {

		File canonicalFile = file.getCanonicalFile();
		File absoluteFile = file.getAbsoluteFile();

		Log.d(logTag, canonicalFile.toString() + "---" + absoluteFile.toString());

		// On API 23 and above this always returns false, so only the "legacy" check removes
		// entries there.
		if ( Build.VERSION.SDK_INT < 23 && absoluteFile.equals(canonicalFile)== false) {
			return true;
		} else {
			return false;
		}
	}
 	
	// Public Methods
	
	// 특정 폴더의 sd.ncg 파일을 찾는다.
	public ArrayList<File> findNcgFiles ( File folder) {

		if ( foundFiles == null) {
			foundFiles = new ArrayList<File>();
		}
 
		scanFolder(folder);
 
		return foundFiles;
	}
	
	public void searchStorageRoots() {

		if ( searchRoots == null) {
			searchRoots = new ArrayList<File>();
		}

		searchRoots.clear();

 		File rootPath = new File("/mnt");
 
		directories.clear();
		scanRecursively(rootPath);


		rootPath = new File("/storage");

		directories.clear();
		scanRecursively(rootPath);

		// Links and legacy paths are checked on the files themselves, before normalizeRoots
		// replaces them with folders.
		removeInvalidRoots();
		normalizeRoots();
	}

	public void searchNcgByName ( String name) {

		if ( foundFiles == null) {
			foundFiles = new ArrayList<File>();
		}

		foundFiles.clear();

		collectNcgByName(name);
	}

	// Property Access
	
	public ArrayList<File> getStorageRoots() {
 
		// Searches only on first access; later calls return the cached list until
		// searchStorageRoots is called again.
		if ( searchRoots == null) {
			searchRoots = new ArrayList<File>();
			searchStorageRoots();
		}
 
		return searchRoots;
	}

	public ArrayList<File> findNcgByName (String name) {

		if ( foundFiles == null) {
			foundFiles = new ArrayList<File>();
		}

		searchNcgByName(name);

		return foundFiles;
	}
}
