/*
 * Builds an in-memory tree of archive items: each entry holds one item's path, sizes, date and
 * position data, and directory entries also keep a child list and running totals for everything
 * beneath them. An entry is created detached, then addToRootEntry walks or creates its directory
 * chain from the root and attaches it. Every insertion climbs the parent chain to grow each
 * ancestor's totals, so a child's parent link must be set before it is added.
 */
package com.telvoria.archivelib;

import com.telvoria.file.FileUtils;

import java.util.ArrayList;
import java.util.Date;

public class ZipEntry {
	
	 /**
	  * Normalized form with each backslash turned into a forward slash; sourcePath keeps the path
	  * exactly as given.
	  */
	 private String path;
	 private String sourcePath;
	 private String leadingPath;
	 private String name;
	 private boolean isLeaf = true;
	 private ZipEntry parent;
	 private ArrayList<ZipEntry> childEntries = null;
	 /**
	  * Counts every descendant added below this entry, directories as well as files.
	  */
	 private int totalNumber;//內含檔案個數
	 private long totalSize;//內含檔案大小
	 private long compressTotalSize;//內含檔案壓縮後大小
	 
	 private int pos_in_zip_directory;//記錄檔在zip檔中的位置
	 private int num_of_file;//檔案編號
	 
	 private int compressionType;
	 
	 private long compressedSize;
	 private long uncompressedSize;
	 private int CRC;
	 private Date date;
	 
	 private String aliasTargetPath;
	 
	 private int resId;
	
	 public ZipEntry(){}

	 /**
	  * A trailing slash or backslash marks a directory, so a/b/ gets a child list and a/b does
	  * not.
	  */
	 public ZipEntry(String path, int pos, int num_of_file, long compressedSize, long uncompressedSize,
			 		int compressionType, String aliasTarget, Date date, ZipEntry parent, int CRC) {
	     this(path, pos, num_of_file, compressedSize, uncompressedSize,
	    		 compressionType, aliasTarget, date, parent, CRC, path.endsWith("/") || path.endsWith("\\"));
	 }
	
	
	 public ZipEntry(String path, int pos, int num_of_file, long compressedSize, long uncompressedSize,
			 		int compressionType, String aliasTarget, Date date, ZipEntry parent, int CRC, boolean isDirectory) {
		 
		 this.sourcePath = path;
		 this.path = path.replace('\\', '/');
		 this.CRC = CRC;
		 isLeaf = !isDirectory;
		 name = FileUtils.getFileName(path);
		 leadingPath = FileUtils.getFileParent(path);
		 
		 if (!isLeaf)
			 this.childEntries = new ArrayList<ZipEntry>();

		 this.pos_in_zip_directory = pos;
		 this.num_of_file = num_of_file;
		 this.compressedSize = compressedSize;
		 this.uncompressedSize = uncompressedSize;
		 this.compressionType = compressionType;
		 this.aliasTargetPath = aliasTarget;
		 this.date = date;
		 this.parent = parent;
		 
		 // A leaf's totals equal its own sizes, so totalSizes can sum leaves and directories
		 // alike; directories start at zero and grow as leaves arrive.
		 if (!isLeaf) {
			 totalSize = 0;
			 compressTotalSize = 0;
		 } else {
			 compressTotalSize = this.compressedSize;
			 totalSize = this.uncompressedSize;
		 }
	}
	
	 public boolean addChildEntry(ZipEntry entry) {
		 return addChildEntry(entry, false);
	}
	
	 /**
	  * A duplicate name is refused when checkDuplicate is set. The loop climbs entry.parent, not
	  * this, so entry must already point at this node. Example: a 100-byte leaf, 40 compressed,
	  * added under root/a adds 1, 100 and 40 to the count, size and compressed totals of both a
	  * and root.
	  */
	 public boolean addChildEntry(ZipEntry entry, boolean checkDuplicate) {
	     if (this.childEntries != null) {
	         if (!checkDuplicate || findDirEntry(entry) == null) {
	             this.childEntries.add(entry);
	 			ZipEntry p = entry;
	 			while (p.parent != null) {
	 				p = p.parent;
	 				p.totalNumber += 1;
					if (entry.isLeaf) {
						p.totalSize += entry.uncompressedSize;
						p.compressTotalSize += entry.compressedSize;
					}
				}
	             return true;
	         }
	         return false;
	     }
	     return false;
	}

	/**
	 * Reuses a same-named directory child; else, when generate is set and this entry is not
	 * flagged as a leaf, creates an empty one with no date; otherwise returns null.
	 */
	private ZipEntry childDirectoryEntryWithName(String name, boolean generate) {
		ZipEntry dirEntry = findDirEntryCheckLeaf(name);
		if (dirEntry == null && generate && !this.isLeaf) {
			dirEntry = new ZipEntry(FileUtils.combineByFileName(path, name) + "/", 0, 0, 0, 0, 0, null, null, this, 0, true);
			addChildEntry(dirEntry);
		}
		return dirEntry;
	}

	 public void clear() {
	     this.totalNumber = 0;
	     this.totalSize = 0;
	     this.compressTotalSize = 0;
	     this.childEntries.clear();
	}
	 
	 /**
	  * Follows this entry's own leadingPath from the given root, skipping empty components; for a
	  * leading path of a/b the walk visits a then b, creating any missing one, and with no
	  * components the entry goes straight under the root.
	  */
	 public boolean addToRootEntry(ZipEntry entry) {
	     String[] pathComponents = leadingPath.split("/");
	     ZipEntry parentDirEntry = entry;
         for (String dirName : pathComponents) {
             if (dirName.length() == 0 || "/".equals(dirName)) {
                 continue;
             }
             ZipEntry childEntry = parentDirEntry.childDirectoryEntryWithName(dirName, true);
             parentDirEntry = childEntry;
         }
         if (parentDirEntry == null)
             return false;
         // Set first, because addChildEntry updates totals by climbing the new child's parent
         // chain.
         this.parent = parentDirEntry;
         // An item whose name already exists there, such as a directory generated on the way to an
         // earlier item, is not added again and false is returned.
         return parentDirEntry.addChildEntry(this, true);
	}

	 /**
	  * Matches the first child by name, file or directory. Generated directories carry no date, so
	  * a later same-named entry's date fills it in.
	  */
	 private ZipEntry findDirEntry(ZipEntry entry) {
	 	String nameStr = entry.name;
	    ZipEntry foundDirEntry = null;
	     for (ZipEntry childDirEntry : childEntries) {
	    	 if (childDirEntry.name.equals(nameStr)) {
    			if (childDirEntry.date == null)
    				childDirEntry.date = entry.date;    // fill in a missing directory date
	    		foundDirEntry = childDirEntry;
	    		break;
	    	 }
	     }
	     return foundDirEntry;
	}

	 /**
	  * Only directory children match, so a file sharing the name is never used as a path step.
	  */
	 private ZipEntry findDirEntryCheckLeaf(String name) {
	     ZipEntry foundDirEntry = null;
	     for (ZipEntry childDirEntry : childEntries) {
	    	 if (!childDirEntry.isLeaf && childDirEntry.name.equals(name)) {
	    		foundDirEntry = childDirEntry;
	    		break;
	    	 }
	     }
	     return foundDirEntry;
	}

	 public static ZipEntry rootEntry() {
	     return new ZipEntry("/", 0, 0, 0, 0, 0, null, null, null, 0);
	}

	 public static long totalSizes(ArrayList<ZipEntry> entries) {
	     long totalSize = 0;
	     for (ZipEntry entry : entries) {
	         totalSize += entry.getTotalSize();
	     }
	     return totalSize;
	}

	 /**
	  * Equality rests on the raw source path alone, so a/b and a\b differ even though both
	  * normalize to a/b.
	  */
	 @Override
	 public boolean equals(Object object) {
	     ZipEntry entry = (ZipEntry)object;
	     return entry.getSourcePath().equals(this.sourcePath);
     }
	 
	 public String getAliasTargetPath() {
		 return aliasTargetPath;
	 }
	 public int getCRC() {
		 return CRC;
	 }
	 public ArrayList<ZipEntry> getChildEntries() {
		 return childEntries;
	 }
	 public long getCompressTotalSize() {
		 return compressTotalSize;
	 }
	 public long getCompressedSize() {
		 return compressedSize;
	 }
	 public int getCompressionType() {
		 return compressionType;
	 }
	 public Date getDate() {
		 return date;
	 }
     public String getLeadingPath() {
         return leadingPath;
   }
	 public String getName() {
		 return name;
	 }
	 public int getNum_of_file() {
		return num_of_file;
	 }
	 public ZipEntry getParent() {
		 return parent;
	 }
	 public String getPath() {
		 return path;
	 }
	 public int getPos_in_zip_directory() {
		 return pos_in_zip_directory;
	 }
	 public int getResId() {
		 return resId;
	 }
	 public String getSourcePath() {
		 return sourcePath;
	 }
	 /**
	  * Seconds since the epoch, not milliseconds; 0 when no date is set.
	  */
	 public long getTime() {
		 if (date != null)
			 return date.getTime() / 1000;
		 return 0;
	 }
	 public int getTotalNumber() {
		 return totalNumber;
	 }
	 public long getTotalSize() {
		 return totalSize;
	 }
	 public long getUncompressedSize() {
		 return uncompressedSize;
	 }
	 public boolean isLeaf() {
		 return isLeaf;
	 }

	 public void setAliasTargetPath(String aliasTargetPath) {
		 this.aliasTargetPath = aliasTargetPath;
	 }
	 public void setCRC(int CRC) {
		 this.CRC = CRC;
	 }
	 public void setChildEntries(ArrayList<ZipEntry> childEntries) {
		 this.childEntries = childEntries;
	 }
	 public void setCompressTotalSize(long compressTotalSize) {
		 this.compressTotalSize = compressTotalSize;
	 }
	 public void setCompressedSize(long compressedSize) {
		 this.compressedSize = compressedSize;
	 }

	 public void setCompressionType(int compressionType) {
		 this.compressionType = compressionType;
	 }
	 public void setDate(Date date) {
		 this.date = date;
	 }

	 public void setLeadingPath(String leadingPath) {
		 this.leadingPath = leadingPath;
	 }

	 public void setLeaf(boolean isLeaf) {
		 this.isLeaf = isLeaf;
	 }
	 public void setName(String name) {
		 this.name = name;
	 }
	 public void setNum_of_file(int num_of_file) {
		this.num_of_file = num_of_file;
	 }
	 public void setParent(ZipEntry parent) {
		 this.parent = parent;
	 }
	 public void setPath(String path) {
		 this.path = path;
	 }
	 public void setPos_in_zip_directory(int pos_in_zip_directory) {
		 this.pos_in_zip_directory = pos_in_zip_directory;
	 }
	 public void setResId(int resId) {
		 this.resId = resId;
	 }

	 public void setSourcePath(String sourcePath) {
		 this.sourcePath = sourcePath;
	 }
	 public void setTotalNumber(int totalNumber) {
		 this.totalNumber = totalNumber;
	 }
	 public void setTotalSize(long totalSize) {
		 this.totalSize = totalSize;
	 }
	 public void setUncompressedSize(long uncompressedSize) {
		 this.uncompressedSize = uncompressedSize;
	 }

     public long size() {
         return uncompressedSize;
     }

     @Override
     public String toString() {
     	return path;
     }
}
