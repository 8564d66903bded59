/*
 * Owns the app's sound player and loads three sounds into it. Through the Persistable callbacks it
 * keeps only the player's on/off state, in the record store "sound.conf".
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SoundSettings implements Persistable
{
    private RecordStorage config;
    /**
     * Parallel arrays: entry i of each describes sound i, so all three must keep the same length
     * and order.
     */
    private static final String[] soundFiles = {"/menu.mid", "/flip.wav", "/click.wav"};
    private static final byte[] soundTypes = {0, 1, 1};
    private static final byte[] soundLoops = {4, 1, 2};
    public SoundPlayer player;
    
    public SoundSettings()
    {
        this.player = new SoundPlayer(1);
        this.player.load(SoundSettings.soundFiles, SoundSettings.soundTypes, SoundSettings.soundLoops);
        // When no saved record loads, the store is reinitialized, and writeDefaults records sound
        // as on.
        this.config = new RecordStorage("sound.conf", this);
        if (!this.config.load())
        {
            this.config.reinitialize();
        }
    }
    
    /**
     * read and write each handle one boolean, so the record holds only the enabled flag, and the
     * two must stay in step.
     */
    public final void read(final DataInputStream dataInputStream) throws IOException
    {
        this.player.setEnabled(dataInputStream.readBoolean());
    }
    
    public final void write(final DataOutputStream dataOutputStream) throws IOException
    {
        dataOutputStream.writeBoolean(this.player.isEnabled());
    }
    
    public final void writeDefaults(final DataOutputStream dataOutputStream) throws IOException
    {
        dataOutputStream.writeBoolean(true);
    }
}
