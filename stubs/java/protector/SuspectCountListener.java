package protector;

/**
 * Receives the emulator check's report. Its last line reads "suspectCount = N".
 */
public interface SuspectCountListener
{
    void onResult(String report);
}
