/*
 * Lists the available paks and their names; PakListener is told when a pak is updated or removed.
 */
package reader;

import com.cyvotra.mylbw.model.Pak;

import java.util.List;

public interface PakRepository {
    interface PakListener {
        void onPakUpdated(Pak pak, Boolean isScanFinished);
        void onPakRemoved(Pak pak, Boolean isScanFinished);
    }

    List<String> getPakNames();

     List<Pak> getPaks ();

    boolean hasPaks();
}
