/*
 * Contract for objects that serialize their state to data streams, with writeDefaults supplying
 * initial content.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface Persistable {
	public void write(DataOutputStream output) throws IOException;

	public void read(DataInputStream input) throws IOException;

	public void writeDefaults(DataOutputStream output) throws IOException;
}
