import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A question as the questions_N.dat files hold it: the text, the answer, three wrong answers
 * (each in writeUTF's form) and a flags byte.
 */
public class Question {

	public String text;
	public String answer;
	public String[] wrongAnswers = new String[3];
	public byte flags;

	public static Question read(DataInputStream in) throws IOException {
		Question question = new Question();
		question.text = in.readUTF();
		question.answer = in.readUTF();
		for (int i = 0; i < 3; i++) {
			question.wrongAnswers[i] = in.readUTF();
		}
		// The flags byte follows the four strings.
		question.flags = in.readByte();
		return question;
	}

	public static void writeString(DataOutputStream out, String text) throws IOException {
		out.writeUTF(text);
	}

	public static void skipString(DataInputStream in) throws IOException {
		// writeUTF's prefix is the byte length as an unsigned short, so this passes one string
		// unread.
		in.skipBytes(in.readUnsignedShort());
	}
}
