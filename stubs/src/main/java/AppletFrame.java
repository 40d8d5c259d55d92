import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * Stand-in for the browser's applet host, which Java 17 no longer has. It starts an applet in the
 * order of the old plug-in: added to the frame but invisible, init(), shown, then start(). The
 * code base is the folder that holds the applet's class, where the card art lies beside it.
 */
@SuppressWarnings("removal")
public class AppletFrame extends Frame implements AppletStub, AppletContext {

	private static final long serialVersionUID = 1L;
	private final Applet applet;
	private final URL codebase;

	public AppletFrame(Applet applet, int width, int height) {
		super(applet.getClass().getName());
		this.applet = applet;
		Class<?> c = applet.getClass();
		try {
			codebase = new URL(c.getResource(c.getName() + ".class"), ".");
		} catch (MalformedURLException e) {
			throw new IllegalStateException(e);
		}
		applet.setStub(this);
		setLayout(null);
		applet.setSize(width, height);
		applet.setVisible(false);
		add(applet);
		addNotify();
		Insets in = getInsets();
		applet.setLocation(in.left, in.top);
		setSize(width + in.left + in.right, height + in.top + in.bottom);
		setResizable(false);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				AppletFrame.this.applet.stop();
				AppletFrame.this.applet.destroy();
				dispose();
			}
		});
		setVisible(true);
		applet.init();
		applet.setVisible(true);
		validate();
		applet.start();
	}

	public static void main(String[] args) throws Exception {
		Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		new AppletFrame(applet, Integer.parseInt(args[1]), Integer.parseInt(args[2]));
	}

	public boolean isActive() {
		return true;
	}

	/**
	 * The document base is the code base here, whereas a browser host gives the URL of the page
	 * that embeds the applet.
	 */
	public URL getDocumentBase() {
		return codebase;
	}

	public URL getCodeBase() {
		return codebase;
	}

	/**
	 * Every parameter reads as null in this stub, whereas a browser host returns the value of the
	 * page's matching param tag.
	 */
	public String getParameter(String name) {
		return null;
	}

	public AppletContext getAppletContext() {
		return this;
	}

	public void appletResize(int width, int height) {
		applet.setSize(width, height);
	}

	public AudioClip getAudioClip(URL url) {
		return null;
	}

	public Image getImage(URL url) {
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public Applet getApplet(String name) {
		return null;
	}

	public Enumeration<Applet> getApplets() {
		return Collections.enumeration(Collections.singletonList(applet));
	}

	public void showDocument(URL url) {
	}

	public void showDocument(URL url, String target) {
	}

	public void showStatus(String status) {
	}

	public void setStream(String key, InputStream stream) {
	}

	public InputStream getStream(String key) {
		return null;
	}

	public Iterator<String> getStreamKeys() {
		return Collections.emptyIterator();
	}
}
