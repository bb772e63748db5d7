/*
 * Parses a binary chart from a stream into header fields and a list of timed notes, each holding
 * its own timed sub-entries, and keeps the loaded chart in the static bsGameTab. loadFile checks a
 * ten-byte identifier, reads the header with getInt/getDouble, which return 0 on a read error,
 * then reads the note records with readInt/readDouble, which throw. So a short header yields
 * zeros, while a short note list makes the load fail. Every number is four bytes, least
 * significant first, assembled by byteArrayToInt. saveFile separately copies the bytes at
 * strNotelink into a local file.
 */
package com.lordevik.shake.simpleengine;

import com.lordevik.shake.karshake.value.StaticInfo;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

public class BSGameTab {
	
	public static String TAG = "BSGameTab";
	/** The chart of the game being played, as LoadingActivity loaded it. */
	public static BSGameTab bsGameTab;
	/**
	 * Holds the raw header bytes as chars; loadFile fills only the first ten slots and compares
	 * only the first nine.
	 */
	public char[]		identifier = new char[11];
	/**
	 * Set to 1 or 2 according to which of the two accepted identifiers the header matched.
	 */
	public int			noteMadeIn;
	public int			wtType;
	public int			version;
	public int			release;
	public double		totalSec;
	public int			totalCount;
	public int			difficulty;
	
	public String strSonglink;
	public String strNotelink;
	
	public Vector<BSGameTabNotes> note = null;

	static String 		_filename;
	
	/**
	 * Returns false for a null stream, an unknown identifier or an IOException inside the note
	 * records, which is printed.
	 */
	public boolean loadFile(DataInputStream objInputStream) {
		// Created on the first load and cleared on later ones, so each load replaces the previous
		// chart even if it then fails.
		if (note == null)
			note = new Vector<BSGameTabNotes>();
		else {
			note.clear();
		}
		
		if (objInputStream != null) {
			try {
				String identifier1String = "BOOMSHAKE";
				String identifier2String = "SHAKE\b\t\n\f";
				String identifier = "";
				// Ten bytes are consumed so the stream lands on the header fields, but only bytes
				// 0 to 8 join the compared string.
				for (int i = 0; i < 10; i++) {
					this.identifier[i] = (char)objInputStream.readByte();
					if (i < 9)
						identifier += this.identifier[i];
				}
				
				if (identifier.equals(identifier1String)) { // Compare string
					noteMadeIn = 1;
				} else if (identifier.equals(identifier2String)) {
					noteMadeIn = 2;
				} else {
					// Returns before any header field is set, so the previous header values stay
					// while note is already empty.
					return false;
				}
				
				// A read error here yields 0 instead of failing the load; a totalCount of 0 makes
				// loadFile succeed with no notes.
				wtType = getInt(objInputStream);
				version = getInt(objInputStream);
				release = getInt(objInputStream);
				totalSec = getDouble(objInputStream);
				totalCount = getInt(objInputStream);
				difficulty = getInt(objInputStream);
				
				// Offset in seconds added to every start and end time, but not to duration. For
				// example, with CHANGESYNC on, a start of 12.5 becomes 13.4 on a Galaxy Nexus
				// (deviceCheck_GalaxyNexus() is false there) and 12.75 on other devices.
				float sync = 0;
				if (StaticInfo.sharedStaticInfo().CHANGESYNC) {
					if (!StaticInfo.deviceCheck_GalaxyNexus()) {
						sync = 0.9f;
					} else {
						sync = 0.25f;
					}
				}
				
				// Each record is 16 bytes (type, start, end, sub-entry count) followed by 16 bytes
				// per sub-entry (count, start, end, duration), so a record with 2 sub-entries
				// takes 48 bytes.
				for (int i = 0; i < totalCount; i++) {
					int noteType	= readInt(objInputStream);
					double startTime = readDouble(objInputStream);
					double endTime = readDouble(objInputStream);
					int countNotes	= readInt(objInputStream);
					
					// Built with 0 so mNoteStat starts empty and holds exactly the sub-entries
					// read below.
					BSGameTabNotes note = new BSGameTabNotes(0);
					note.noteType	= noteType;
					note.startTime	= sync + startTime;
					note.endTime	= sync + endTime;
					note.countNotes	= countNotes;
					
					for (int j = 0; j < note.countNotes; j++) {
						int noteCount = readInt(objInputStream);
						double noteStartTime = readDouble(objInputStream);
						double noteEndTime = readDouble(objInputStream);
						double noteDuration = readDouble(objInputStream);
						
						BSGameTabNotes.NoteStat noteStat = note.new NoteStat();
						noteStat.startTime = sync + noteStartTime;
						noteStat.endTime = sync + noteEndTime;
						noteStat.duration = noteDuration;
						noteStat.noteCount = noteCount;
						note.mNoteStat.add(noteStat);
					}
					this.note.add(note);
				}
				
				objInputStream.close();
			} catch (IOException e) {
				System.out.println("Error - " + e.toString());
				// Notes added before the failure stay in note.
				return false;
			}
		} else {
			return false;
		}
		return true;
	}
	
	// Reads a little-endian int, failing at the end of the stream.
	private static int readInt(DataInputStream input) throws IOException {
		byte[] tmp = new byte[4];
		// The first byte read lands in tmp[3], the lowest byte for byteArrayToInt: reading 0x02,
		// 0x01, 0x00, 0x00 gives tmp {0,0,1,2} and the value 258. Unlike getInt, a read error
		// propagates and aborts loadFile.
		for (int i = 3; i >= 0; i--) {
			tmp[i] = input.readByte();
		}
		return byteArrayToInt(tmp);
	}
	
	// Reads a little-endian 4-byte float, failing at the end of the stream.
	private static double readDouble(DataInputStream input) throws IOException {
		byte[] tmp = new byte[4];
		for (int i = 3; i >= 0; i--) {
			tmp[i] = input.readByte();
		}
		// Reversing gives the big-endian order DataInputStream.readFloat expects; the float is
		// then widened to double.
		return new DataInputStream(new ByteArrayInputStream(tmp)).readFloat();
	}
	
	// Values are stored little-endian, so the bytes are filled in reverse order.
	public static int getInt(DataInputStream input) {
		int retVal = 0;
		byte[] tmp = new byte[4];
		for (int i = 3; i >= 0; i--) {
			try {
				tmp[i] = input.readByte();
			} catch (IOException e) {
				e.printStackTrace();
				// Returns 0 rather than throwing, so the caller cannot tell a failed read from a
				// stored 0.
				return retVal;
			}
		}

		retVal = byteArrayToInt(tmp);
		
		return retVal;
	}
	
	// Reads a little-endian 4-byte float.
	public static double getDouble(DataInputStream input) {
		float retVal = 0;
		byte[] tmp = new byte[4];
		for (int i = 3; i >= 0; i--) {
			try {
				tmp[i] = input.readByte();
			} catch (IOException e) {
				e.printStackTrace();
				// As in getInt, a failed read yields 0.0.
				return retVal;
			}
		}

		try {
			DataInputStream ds = new DataInputStream(new ByteArrayInputStream(tmp));
			retVal = ds.readFloat();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return retVal;
	}
	
	/**
	 * Arrays of four or more bytes are used as they are and only the first four count; a single
	 * byte is padded with three zero bytes after it, making it the most significant byte, and two
	 * or three bytes throw ArrayIndexOutOfBoundsException.
	 */
	public static int byteArrayToInt(byte[] b) {
		byte[] c = new byte[4];
		
		int i = 0;
	    if (b.length == 1) {
	        c[i++] = b[0];
	        c[i++] = 0;
	        c[i++] = 0;
	        c[i++] = 0;
	    }
	    else {
	        c = b;
	    }
	    return byteArrayToInt(c, 0);
	}

	/**
	 * Big-endian: b[offset] is shifted left 24 bits; masking with 0xFF stops negative bytes from
	 * sign-extending, so {0,0,0,(byte)0xFF} gives 255 rather than -1.
	 */
	public static int byteArrayToInt(byte[] b, int offset) {
	    int value = 0;
	    for (int i = 0; i < 4; i++) {
	        int shift = (4 - 1 - i) * 8;
	        value += (b[i + offset] & 0x000000FF) << shift;
	    }
	    
	    return value;
	}
	
	/**
	 * Non-static inner class, so each instance needs an enclosing BSGameTab, which loadFile
	 * supplies as this.
	 */
	public class BSGameTabNotes {
		public double 	startTime;
		public double 	endTime;
		public int 		countNotes;
		
		/**
		 * A per-note NoteStat that is not part of mNoteStat.
		 */
		public final NoteStat _emptyStat = new NoteStat();
				
		public Vector<NoteStat> mNoteStat = new Vector<NoteStat>();
		
		public int 		noteType = 1;
		
		public int noteStatus = 0;
		public int notePiece = 0;
		public BSGameAnimation noteAni;
		
		public int 		curTouch;
		
		public float lastCheckedTime = 0.0f;
		public float lastCheckedTime2 = 0.0f;
		public int countingStatus = 0;
		
		/**
		 * Counts up only while countingStatus is 0 or more; setting it to -1 or lower stops the
		 * counting.
		 */
		public void setCountingStatus() {
			if (countingStatus > -1) {
				countingStatus++;
			}
		}
		
		/**
		 * Pre-fills mNoteStat with count blank entries.
		 */
		public BSGameTabNotes(int count) {
			super();
			for (int i = 0; i < count; i++) {
				NoteStat tobjNoteStat = new NoteStat();
				mNoteStat.add(tobjNoteStat);
			}
		}
			
		public class NoteStat {
			public int noteStatus;
			public double startTime;
			public double endTime;
			public double duration;
			public int noteCount;
			public boolean isTouching;
		}
	}
	
	/**
	 * Try-with-resources closes both streams, but every exception is caught and ignored, so the
	 * caller gets no signal of failure and the file may be partly written.
	 */
	public void saveFile(String filePath) {
		try (InputStream inputStream = new URL(strNotelink).openStream();
				FileOutputStream fos = new FileOutputStream(new File(filePath))) {
			writeFile(inputStream, fos);
		} catch (MalformedURLException e) {
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
	}
	
	
	/**
	 * Copies one byte per read call until end of stream and flushes, leaving both streams open for
	 * the caller to close.
	 */
	public void writeFile(InputStream is,OutputStream os ) throws  IOException {
	    int c = 0; 
	    while ((c = is.read()) != -1) {
	        os.write(c);
	    }
	    os.flush();
	}

	public void unloadFile() {
	}
}
