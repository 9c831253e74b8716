/*
 * Keeps a five-entry high-score table plus a best score and a games-played counter in a single
 * MIDP record store record. On load, the record is read in the order bestScore, gamesPlayed, entry
 * count, then for each entry a UTF name and a UTF score text, then the sound choice (0 on, 1 off).
 * save writes the same layout back to record 1, and close writes it once more as the MIDlet ends.
 * addScore sorts the filled slots, inserts the new entry, and saves at once; qualifies
 * answers whether a score would get into the table.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class ScoreStore
{	
  private static ScoreStore instance;
  /**
   * Number of entries read or last counted; save writes it ahead of the entries.
   */
  private int count = 0;
  public String names[] = new String[5];
  public int scores[] = new int[5];	
  public int gamesPlayed = 0;
  public int bestScore = 0;	
  public int soundMode = 0;
  /**
   * Each call builds a new instance that reloads from storage, replacing the previous one.
   */
  public static synchronized ScoreStore getInstance(MIDlet midlet)
      throws IOException, RecordStoreException
  {
      instance = new ScoreStore(midlet);
      return instance;
  }
  private ScoreStore(MIDlet midlet)
      throws IOException, RecordStoreException
  {
      load();
  }		
  private synchronized void load()
      throws IOException, RecordStoreException
  {
      RecordStore recordStore = null;
      DataInputStream dataInputStream = null;
      try
      {
          recordStore = RecordStore.openRecordStore("atomiccrusher", true);
          // An empty record is created on first use so that record 1 exists for save's setRecord.
          if(recordStore.getNumRecords() == 0)  recordStore.addRecord(null, 0, 0);
          else
          {

              // The null check skips reading when the record holds no data.
              byte data[] = recordStore.getRecord(1);
              if(data != null)
              {
                  ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
                  dataInputStream = new DataInputStream(byteArrayInputStream);
                  try
                  {
                      bestScore = dataInputStream.readInt();
                      gamesPlayed = dataInputStream.readInt();
                  }
                  catch (Exception ignored) { }
                  // The entry count and entries are read outside the inner try, so a short or
                  // corrupt record throws to the caller.
                  int i = dataInputStream.readInt();
                  count = i;
                  for(int j = 0; i-- > 0;)
                  {
                      names[j] = dataInputStream.readUTF();
                      scores[j++] = Integer.parseInt(dataInputStream.readUTF());
                  }
                  soundMode = dataInputStream.readInt();
              }
          }
      }
      finally
      {
          if(dataInputStream != null) try
          {
              dataInputStream.close();
          }
          catch (Exception ignored) { }
          if(recordStore != null) try
          {
              recordStore.closeRecordStore();
          }
          catch(Exception ignored) {}
      }
  }		
  /**
   * Writes only non-null names, each as a name string followed by its score as decimal text,
   * matching the order load reads.
   */
  public final synchronized void save()
      throws IOException, RecordStoreException
  {
      RecordStore recordStore = null;
      ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
      DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
      try
      {
          dataOutputStream.writeInt(bestScore);
          dataOutputStream.writeInt(gamesPlayed);
          dataOutputStream.writeInt(count);
          for(int i = 0; i < 5; i++)
              if(names[i] != null)
              {
                  String s = names[i];
                  String scoreText = Integer.toString(scores[i]);
                  dataOutputStream.writeUTF(s);
                  dataOutputStream.writeUTF(scoreText);
              }
          dataOutputStream.writeInt(soundMode);

          byte data[] = byteArrayOutputStream.toByteArray();
          // Opens without creating, relying on load having made the store and record 1.
          recordStore = RecordStore.openRecordStore("atomiccrusher", false);
          recordStore.setRecord(1, data, 0, data.length);
      }
      finally
      {
          try
          {
              dataOutputStream.close();
          }
          catch (Exception ignored) { }
          if(recordStore != null)
              try
              {
                  recordStore.closeRecordStore();
              }
              catch (Exception ignored) { }
      }
  }	
  public final void close()
      throws IOException, RecordStoreException
  {
      save();
  }
  public final synchronized void addScore(String name, int score)
  {
      int j = 0;
      // Counts the filled leading slots, stopping at the first null or at 5 without reading past
      // the array.
      for(; names[j] != null && ++j != 5;);
      // sort the filled entries by descending score
      int l;
      // Swap sort of the filled slots into descending order; for example, scores 300, 900, 500
      // become 900, 500, 300, with names moving alongside.
      for( l=0; l < j - 1; l++)
          for(int other = l + 1; other < j; other++)
              if(scores[other] > scores[l])
              {
                  int tmpScore = scores[l];
                  scores[l] = scores[other];
                  scores[other] = tmpScore;
                  String tmpName = names[l];
                  names[l] = names[other];
                  names[other] = tmpName;
              }
      count = j;
      boolean duplicate = false;
      // A full table only takes a score above the fifth, and that score replaces slot 4; it is
      // moved to its sorted place on the next call.
      if(count == 5 && score > scores[4])
      {
          names[4] = name;
          scores[4] = score;          
      }
      else if(count < 5)
      {
          for(int k = 0;k < 5; k++)
          {
              // An identical name and score pair already in the table is not added a second time.
              if(names[k] != null && names[k].equals(name) && scores[k] == score)
              {
                  duplicate = true;
                  break;
              }
          }

          if(!duplicate)
          {
            names[count] = name;
            scores[count] = score;
            count++;
          }
      }
      try
      {
          // Storage errors are ignored, so the in-memory table can differ from what is saved.
          save();
      }
      catch(Exception ignored) { }
  }	
  /**
   * Returns false only when all five slots are filled and the score does not beat the lowest; for
   * example, with a lowest score of 100, a score of 100 fails and 101 passes.
   */
  public final boolean qualifies(int score)
  {
      int j = 0;
      for(; names[j] != null && ++j != 5;);
      int lowest = scores[0];
      for(int k = 1; k < j; k++) if(scores[k] < lowest) lowest = scores[k];
      if(j == 5 && score <= lowest) return false;
      else return true;
  }	
}
