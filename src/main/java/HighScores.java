import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

// The five best rows, kept in the phone's record store; the sixth slot takes the row that drops out.
public final class HighScores {
	/**
	 * Shared by every caller. save fills them and TOP SCORE reads them.
	 */
	static String[] names=new String[6];
	static int[] scores=new int[6];
	// the newest row, the one that blinks in TOP SCORE
	int rowIndex;

	// Fills both from the record store, with plain defaults while it is empty.
	static void loadScores(String[] names, int[] scores) {
		// The defaults are 1000, 800, 600, 400 and 200.
		for (int i=0;i<5;i++) {
			names[i]="PLAYER";
			scores[i]=1000-200*i;
		}
		try {
			RecordStore store=RecordStore.openRecordStore("DemolitionMan",true);
			if (store.getNumRecords()>0) {
				// Only record 1 is used: five pairs of a UTF name and an int score.
				DataInputStream in=new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				for (int i=0;i<5;i++) {
					names[i]=in.readUTF();
					scores[i]=in.readInt();
				}
			}
			store.closeRecordStore();
		} catch (Exception e) { }
	}

	// Puts the entry in at its rank, keeps five rows in the store and gives the entry's row
	// (5 when it beats no row or the store can't be written).
	static int save(String name, int score) {
		loadScores(names,scores);
		int row=5;
		// The comparison is strict, so a tie stays below the stored row. A 700 against a last row
		// of 700 stays at 5.
		while (row>0 && score>scores[row-1]) {
			names[row]=names[row-1];
			scores[row]=scores[row-1];
			row--;
		}
		names[row]=name;
		scores[row]=score;
		try {
			ByteArrayOutputStream bytes=new ByteArrayOutputStream();
			DataOutputStream out=new DataOutputStream(bytes);
			for (int i=0;i<5;i++) {
				out.writeUTF(names[i]);
				out.writeInt(scores[i]);
			}
			byte[] data=bytes.toByteArray();
			RecordStore store=RecordStore.openRecordStore("DemolitionMan",true);
			try {
				// In a fresh store the first added record gets id 1, which the later setRecord
				// overwrites.
				if (store.getNumRecords()==0)
					store.addRecord(data,0,data.length);
				else
					store.setRecord(1,data,0,data.length);
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception e) {
			// The arrays already hold the entry even though 5 is returned.
			row=5;
		}
		return row;
	}
}
