/*
 * Keeps a shared vibration on/off flag in the record store "vibrator.conf". The constructor loads
 * it, and when loading fails it sets the flag to true and reinitializes the store.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class VibratorSettings implements Persistable
{
    /**
     * Static, so every instance and the read callback share one value. It starts as true.
     */
    private static boolean vibrationEnabled;
    private RecordStorage config;
    
    public VibratorSettings()
    {
        this.config = new RecordStorage("vibrator.conf", this);
        if (!this.config.load())
        {
            VibratorSettings.vibrationEnabled = true;
            this.config.reinitialize();
        }
    }
    
    public final void read(final DataInputStream dataInputStream) throws IOException
    {
        VibratorSettings.vibrationEnabled = dataInputStream.readBoolean();
    }
    
    public final void write(final DataOutputStream dataOutputStream) throws IOException
    {
        dataOutputStream.writeBoolean(VibratorSettings.vibrationEnabled);
    }
    
    /**
     * Writes the current flag rather than a fixed value. On a first run that flag is true, because
     * the constructor sets it before reinitializing.
     */
    public final void writeDefaults(final DataOutputStream dataOutputStream) throws IOException
    {
        dataOutputStream.writeBoolean(VibratorSettings.vibrationEnabled);
    }
    
    static {
        VibratorSettings.vibrationEnabled = true;
    }
}
