/*
 * Main singleton of a desktop application: it builds the main window and desktop, keeps the title
 * in step with license validity, counts running batch jobs and probes network reachability.
 * License and batch-job events reach it as a listener registered with DispatcherSupport. The
 * `jobs` count feeds the window-closing handler, which calls `terminate` to save configuration,
 * domain data and batch state before exiting or relaunching. Static helpers reduce an email or
 * host to its registrable domain, email a bug report with properties and the log, and play audio
 * clips or raw PCM streams.
 */
package com.telnorix.domain;

import com.telnorix.domain.event.BatchJobEvent;
import com.telnorix.domain.event.BatchJobListener;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.event.LicenseEvent;
import com.telnorix.domain.event.LicenseListener;
import com.telnorix.domain.event.NetConnectionEvent;
import com.telnorix.domain.gui.DomainAnalysisFrame;
import com.telnorix.domain.gui.DomainDesktop;
import com.telnorix.domain.license.LicenseManager;
import com.telnorix.domain.license.User;
import com.telnorix.domain.util.BatchJobScheduler;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.domain.util.NetFacade;
import com.telnorix.license.IllegalLicenseException;
import com.telnorix.license.LicenseExpireException;
import com.telnorix.mail.BulkMailer;
import com.telnorix.mail.icep.util.ByteDataSource;
import com.telnorix.tools.tpool.ThreadPool;
import com.telnorix.util.IOHelper;
import com.telnorix.util.LocalHost;
import com.telnorix.util.StringHelper;

import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.ImageProducer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Iterator;

import javax.activation.DataHandler;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class DomainMain extends ApplicationModel implements LicenseListener, BatchJobListener {


	/** Set of extension to domains */
	static final String[] DOMAIN_EXTENSIONS = new String[] { ".a", ".ab.ca",
			".ac", ".ac.at", ".ac.cn", ".ac.cr", ".ac.cy", ".ac.fj", ".ac.gg",
			".ac.id", ".ac.il", ".ac.im", ".ac.in", ".ac.je", ".ac.jp",
			".ac.kr", ".ac.nz", ".ac.pa", ".ac.th", ".ac.ug", ".ac.uk",
			".ac.yu", ".ac.za", ".ad", ".ad.jp", ".ae", ".aero", ".af", ".ag",
			".ah.cn", ".ai", ".al", ".alderney.gg", ".alt.za", ".am", ".an",
			".ao", ".aq", ".ar", ".arpa", ".art.br", ".art.do", ".arts.co",
			".arts.ve", ".as", ".asn.au", ".asn.lv", ".at", ".au", ".aw",
			".az", ".ba", ".bb", ".bbs.tr", ".bc.ca", ".bd", ".be", ".bf",
			".bg", ".bh", ".bi", ".bib.ve", ".bitnet", ".biz", ".bj",
			".bj.cn", ".bm", ".bn", ".bo", ".br", ".bs", ".bt", ".bv", ".bw",
			".by", ".bz", ".ca", ".cc", ".cf", ".cg", ".ch", ".ci", ".ck",
			".cl", ".cm", ".cn", ".co", ".co.at", ".co.ck", ".co.cr",
			".co.gg", ".co.hu", ".co.id", ".co.il", ".co.im", ".co.in",
			".co.je", ".co.jp", ".co.kr", ".co.nz", ".co.sv", ".co.th",
			".co.ug", ".co.uk", ".co.ve", ".co.vi", ".co.yu", ".co.za", ".com",
			".com.ac", ".com.ae", ".com.ar", ".com.au", ".com.az", ".com.bb",
			".com.bm", ".com.br", ".com.bs", ".com.cn", ".com.co", ".com.cu",
			".com.cy", ".com.do", ".com.ec", ".com.eg", ".com.fj", ".com.ge",
			".com.gu", ".com.hk", ".com.jo", ".com.kh", ".com.la", ".com.lb",
			".com.lc", ".com.lv", ".com.ly", ".com.mm", ".com.mo", ".com.mt",
			".com.mx", ".com.my", ".com.na", ".com.nc", ".com.ni", ".com.np",
			".com.pa", ".com.pe", ".com.ph", ".com.pl", ".com.py", ".com.ru",
			".com.sg", ".com.sh", ".com.sy", ".com.tn", ".com.tr", ".com.tw",
			".com.ua", ".com.uy", ".com.ve", ".conf.au", ".conf.lv", ".coop",
			".cq.cn", ".cr", ".cs", ".csiro.au", ".cu", ".cv", ".cx", ".cy",
			".cz", ".de", ".dj", ".dk", ".dm", ".do", ".dz", ".ec", ".ed.cr",
			".edu", ".edu.ac", ".edu.bm", ".edu.cn", ".edu.co", ".edu.do",
			".edu.ec", ".edu.eg", ".edu.ge", ".edu.gu", ".edu.jo", ".edu.lc",
			".edu.lv", ".edu.mm", ".edu.mo", ".edu.my", ".edu.pa", ".edu.py",
			".edu.sg", ".edu.sh", ".edu.tr", ".edu.tw", ".edu.uy", ".edu.ve",
			".edu.yu", ".edu.za", ".edunet.tn", ".ee", ".eg", ".eh", ".ens.tn",
			".er", ".ernet.in", ".es", ".esp.br", ".et", ".etc.br", ".eu",
			".eun.eg", ".fi", ".fi.cr", ".fin.ec", ".fin.tn", ".firm.co",
			".firm.ve", ".fj", ".fk", ".fm", ".fo", ".fr", ".fx", ".g12.br",
			".ga", ".gb", ".gd", ".gd.cn", ".ge", ".gen.nz", ".gf", ".gg",
			".gh", ".gi", ".gl", ".gm", ".gn", ".go.cr", ".go.id", ".go.kr",
			".go.th", ".go.ug", ".gob.pa", ".gov", ".gov.ac", ".gov.au",
			".gov.bm", ".gov.br", ".gov.cn", ".gov.co", ".gov.cy", ".gov.do",
			".gov.ec", ".gov.eg", ".gov.fj", ".gov.ge", ".gov.gg", ".gov.gu",
			".gov.il", ".gov.im", ".gov.in", ".gov.je", ".gov.jo", ".gov.jp",
			".gov.lb", ".gov.lc", ".gov.lv", ".gov.mm", ".gov.mo", ".gov.my",
			".gov.sg", ".gov.sh", ".gov.tn", ".gov.tr", ".gov.ua", ".gov.uk",
			".gov.ve", ".gov.za", ".gove.tw", ".govt.nz", ".gp", ".gq", ".gr",
			".gs", ".gs.cn", ".gt", ".gu", ".guernsey.gg", ".gw", ".gx.cn",
			".gy", ".gz.cn", ".hb.cn", ".he.cn", ".hi.cn", ".hk", ".hk.cn",
			".hl.cn", ".hm", ".hn", ".hn.cn", ".hr", ".ht", ".hu", ".id",
			".id.au", ".id.fj", ".id.lv", ".ie", ".il", ".im", ".in",
			".ind.br", ".ind.gg", ".ind.je", ".ind.tn", ".inf.br", ".info",
			".info.au", ".info.co", ".info.hu", ".info.tn", ".info.ve", ".int",
			".int.co", ".int.ve", ".intl.tn", ".io", ".iq", ".ir", ".is",
			".it", ".je", ".jersey.je", ".jl.cn", ".jm", ".jo", ".jp",
			".js.cn", ".k12.ec", ".k12.il", ".k12.tr", ".ke", ".kg", ".kh",
			".ki", ".km", ".kn", ".kp", ".kr", ".kw", ".ky", ".kz", ".la",
			".lb", ".lc", ".li", ".lk", ".lkd.co.im", ".ln.cn", ".lr", ".ls",
			".lt", ".ltd.gg", ".ltd.je", ".ltd.uk", ".lu", ".lv", ".ly", ".ma",
			".mb.ca", ".mc", ".md", ".med.ec", ".mg", ".mh", ".mil", ".mil.ac",
			".mil.br", ".mil.co", ".mil.do", ".mil.ec", ".mil.ge", ".mil.gu",
			".mil.id", ".mil.lb", ".mil.lv", ".mil.ph", ".mil.sh", ".mil.tr",
			".mil.ve", ".mil.za", ".mk", ".ml", ".mm", ".mn", ".mo", ".mo.cn",
			".mod.uk", ".mp", ".mq", ".mr", ".ms", ".mt", ".mu", ".muni.il",
			".museum", ".mv", ".mw", ".mx", ".my", ".mz", ".na", ".name",
			".nat.tn", ".nato", ".nb.ca", ".nc", ".ne", ".net", ".net.ac",
			".net.ae", ".net.ar", ".net.au", ".net.az", ".net.bb", ".net.bm",
			".net.br", ".net.bs", ".net.cn", ".net.cu", ".net.cy", ".net.do",
			".net.ec", ".net.eg", ".net.ge", ".net.gg", ".net.gu", ".net.hk",
			".net.id", ".net.il", ".net.im", ".net.in", ".net.je", ".net.jo",
			".net.jp", ".net.kh", ".net.la", ".net.lb", ".net.lc", ".net.lv",
			".net.ly", ".net.mm", ".net.mo", ".net.mt", ".net.mx", ".net.my",
			".net.na", ".net.nc", ".net.np", ".net.nz", ".net.pa", ".net.pe",
			".net.ph", ".net.pl", ".net.py", ".net.ru", ".net.sg", ".net.sh",
			".net.sy", ".net.th", ".net.tn", ".net.tr", ".net.tw", ".net.ua",
			".net.uk", ".net.uy", ".net.ve", ".net.vi", ".net.za", ".nf",
			".nf.ca", ".ng", ".ngo.ph", ".ngo.za", ".nhs.uk", ".ni", ".nic.im",
			".nic.in", ".nl", ".nm.cn", ".nm.kr", ".no", ".nom.co", ".nom.ve",
			".nom.za", ".np", ".nr", ".ns.ca", ".nt", ".nt.ca", ".nu",
			".nui.hu", ".nx.cn", ".nz", ".om", ".on.ca", ".or.cr", ".or.id",
			".or.kr", ".or.th", ".or.ug", ".org", ".org.ac", ".org.ae",
			".org.ar", ".org.au", ".org.az", ".org.bb", ".org.bm", ".org.br",
			".org.bs", ".org.cn", ".org.co", ".org.cu", ".org.cy", ".org.do",
			".org.ec", ".org.eg", ".org.fj", ".org.ge", ".org.gg", ".org.gu",
			".org.hk", ".org.hu", ".org.il", ".org.im", ".org.je", ".org.jp",
			".org.kh", ".org.la", ".org.lb", ".org.lc", ".org.lv", ".org.ly",
			".org.mm", ".org.mo", ".org.mt", ".org.mx", ".org.my", ".org.na",
			".org.nc", ".org.nz", ".org.pa", ".org.pe", ".org.ph", ".org.pl",
			".org.py", ".org.ru", ".org.sg", ".org.sh", ".org.sy", ".org.tn",
			".org.tr", ".org.tw", ".org.uk", ".org.uy", ".org.ve", ".org.vi",
			".org.yu", ".org.za", ".ort.np", ".oz.au", ".pa", ".pe", ".pe.ca",
			".pf", ".pg", ".ph", ".pk", ".pl", ".plc.co.im", ".plc.uk", ".pm",
			".pn", ".police.uk", ".pr", ".priv.hu", ".pro", ".psi.br", ".pt",
			".pvt.ge", ".pw", ".py", ".qa", ".qc.ca", ".qh.cn", ".re",
			".re.kr", ".rec.br", ".rec.co", ".rec.ve", ".res.in", ".rnrt.tn",
			".rns.tn", ".rnu.tn", ".ro", ".ru", ".rw", ".sa", ".sa.cr",
			".sark.gg", ".sb", ".sc", ".sc.cn", ".sch.gg", ".sch.je",
			".sch.uk", ".school.fj", ".school.za", ".sci.eg", ".sd", ".se",
			".sg", ".sh", ".sh.cn", ".si", ".sj", ".sk", ".sk.ca", ".sl",
			".sld.pa", ".sm", ".sn", ".sn.cn", ".so", ".sr", ".st",
			".store.co", ".store.ve", ".su", ".sv", ".sx.cn", ".sy", ".sz",
			".tc", ".td", ".tec.ve", ".telememo.au", ".tf", ".tg", ".th",
			".tj", ".tj.cn", ".tk", ".tm", ".tm.hu", ".tm.za", ".tmp.br",
			".tn", ".to", ".tourism.tn", ".tp", ".tr", ".tt", ".tv", ".tw",
			".tw.cn", ".tz", ".ua", ".ug", ".uk", ".um", ".us", ".uy", ".uz",
			".va", ".vc", ".ve", ".vg", ".vi", ".vn", ".vu", ".web.co",
			".web.do", ".web.ve", ".web.za", ".wf", ".ws", ".xj.cn", ".xz.cn",
			".ye", ".yk.ca", ".yn.cn", ".yt", ".yu", ".za", ".zj.cn", ".zm",
			".zr", ".zw" };

	/**
	 * Created in the constructor right after the frame. It stays null until then, which is why
	 * `updateTitle` checks it.
	 */
	private DomainDesktop desktop;
	/**
	 * Assigned only on a pool thread about thirty seconds after construction, so it is null before
	 * that.
	 */
	private BatchJobScheduler jobScheduler;
	/**
	 * Started as soon as it is constructed. `terminate` stops it through `shutdown`.
	 */
	private NetConnectionChecker netChecker;
	private JFrame frame;
	/**
	 * Lazily created by the synchronized `getInstance`; the constructor refuses to run twice.
	 */
	private static DomainMain instance;

	/*
	 * Checks whether a connection to port 80 of the given host can be opened.
	 */
	public static boolean isWebsiteAlive(String realm) {
		// Any failure, including an unresolvable host, a refused connection or a timeout, is
		// caught as Throwable and reported as false. A successful connect writes one short line
		// and closes, returning true.
		try {
			Socket mySock = new Socket(realm, 80);
			mySock.getOutputStream().write("QUIT\r\n".getBytes());
			mySock.close();
			return true;
		} catch (Throwable ioe) {
			return false;
		}
	}

	/**
	 * licenseChecked - sets state
	 */
	public void licenseChecked(LicenseEvent event) {
		// Stores the event's flag and refreshes the title in one step, so the title always
		// reflects the last license event.
		validLicense = event.valid;
		updateTitle(event.valid);
	}

	public void updateTitle() {
		updateTitle(validLicense);
	}

	public void updateTitle(final boolean licenseValid) {
		// The flag is recorded even when no window exists yet, so a later `updateTitle()` uses it.
		validLicense = licenseValid;
		// During construction `desktop` is assigned just before the first `updateTitle` call, so
		// earlier calls only record the flag.
		if (desktop != null && frame != null) {
			try {
				// Swing components should be changed on the event dispatch thread. Off that thread
				// the same change is posted with `invokeLater`, and `licenseValid` is final so the
				// runnable can read it.
				if (SwingUtilities.isEventDispatchThread()) {
					if (licenseValid) {
						frame.setTitle("PlexDomain 3.2.7");
					} else {
						frame.setTitle("PlexDomain 3.2.7 (Unregistered)");
					}
				} else {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							if (licenseValid) {
								frame.setTitle("PlexDomain 3.2.7");
							} else {
								frame.setTitle("PlexDomain 3.2.7 (Unregistered)");
							}
						}
					});
				}
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * getDesktop - returns desktop
	 */
	public DomainDesktop getDesktop() {
		return desktop;
	}

	/**
	 * getFrame - returns frame
	 */
	public Frame getFrame() {
		return frame;
	}

	/**
	 * getInstance - returns instance of DomainMain
	 */
	public static synchronized DomainMain getInstance() {
		// Lazy creation under the class lock. A constructor failure leaves `instance` null, but
		// `invokedConstructor` is already set, so a retry throws.
		if (instance == null) {
			instance = new DomainMain();
		}
		return instance;
	}

	/**
	 * Guard set by the first constructor run. Any second construction throws, even through
	 * reflection.
	 */
	private static boolean invokedConstructor;

	/**
	 * DomainMain - constructor
	 */
	private DomainMain() {
		super();
		// Locks on the runtime class so the check and the set of the guard flag happen atomically.
		synchronized (getClass()) {
			if (invokedConstructor) {
				throw new RuntimeException(
						"Multiple calls to DomainMain's construction");
			}
			invokedConstructor = true;
		}
		try {
			String appTitle = "PlexDomain 3.2.7";

			frame = new JFrame(appTitle);
			// Registered before the desktop exists. A license event arriving now only records the
			// flag, because `updateTitle` skips while `desktop` is null.
			DispatcherSupport.getInstance().addLicenseListener(this);
			try {
				// A missing icon resource gives a null URL and is skipped. Any failure while
				// loading the image is ignored, so the window just keeps the default icon.
				URL imageUrl = getClass().getResource(
						"/resources/images/plexdomainlogo.gif");
				if (imageUrl != null) {
					frame.setIconImage(Toolkit.getDefaultToolkit()
							.createImage((ImageProducer) imageUrl.getContent()));
				}
			} catch (Exception ex) {
			}
			// Disposal is left to Swing. Actual shutdown happens in the windowClosing handler
			// through `terminate`.
			frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			frame.addWindowListener(new WindowAdapter() {

				public void windowClosing(WindowEvent windowEvent) {
					try {
						// Check for running jobs
						if (jobs > 0) {
							// With jobs still counted as running, the user must confirm. The
							// message is built from a config key with the job count as its only
							// argument, for example 2 running jobs gives `new Object[]{2}`.
							String message = ConfigManager.getInstance()
									.messageFormatWithKey(
											"plexdomain.gui.exitWhileJobsRunning",
											new Object[] { new Integer(jobs) });

							if (JOptionPane.showConfirmDialog(getInstance()
									.getFrame(), message, message,
									JOptionPane.YES_NO_OPTION,
									JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
								terminate(false);
							}
						} else {
							terminate(false);
						}
					} catch (Throwable e) {
						// If saving or the dialog throws, the process still exits, with status 0.
						System.exit(0);
					}
				}
			});
			frame.addComponentListener(new ComponentListener() {
				public void componentHidden(ComponentEvent componentEvent) {
				}

				public void componentMoved(ComponentEvent componentEvent) {
					// `getLocationOnScreen` throws when the component is not showing, hence the
					// guard. Each move and resize is written to ConfigManager, which `terminate`
					// saves.
					if (frame != null && frame.isShowing()) {
						ConfigManager.getInstance().setAppLocation(
								frame.getLocationOnScreen());
					}
				}

				public void componentResized(ComponentEvent componentEvent) {
					if (frame != null && frame.isShowing()) {
						ConfigManager.getInstance().setAppSize(frame.getSize());
					}
				}

				public void componentShown(ComponentEvent componentEvent) {
				}
			});
			desktop = new DomainDesktop(frame);
			updateTitle();
			// do job scheduling after thirty seconds
			ThreadPool.getDefaultThreadPool().allocateThread(new Runnable() {
				public void run() {
					try {
						Thread.currentThread().sleep(30000);
					} catch (InterruptedException e) {
					}
					// Runs on a pool thread after a thirty-second sleep. An interrupt cuts the
					// wait short but still creates the scheduler.
					jobScheduler = new BatchJobScheduler();
				}
			});
			// Registered after the desktop exists. Batch-job events fired before this call are not
			// counted in `jobs`.
			DispatcherSupport.getInstance().addBatchJobListener(this);
			// Construction also starts the periodic connectivity probe.
			netChecker = new NetConnectionChecker();
		} catch (LicenseExpireException e) {
			throw e;
		} catch (IllegalLicenseException e) {
			throw e;
		} catch (RuntimeException runtimeException) {
			throw runtimeException;
		} catch (Throwable throwable) {
			// License exceptions and runtime exceptions above are rethrown unchanged. Any other
			// throwable is printed and wrapped, so `main` always sees a RuntimeException.
			throwable.printStackTrace(System.out);
			throw new RuntimeException("Unexpected exception " + throwable);
		}
	}

	/**
	 * isAlive - always reports false
	 */
	public static boolean isAlive() {
		return false;
	}

	/**
	 * terminate - saves state and terminates application
	 */
	public static void terminate(boolean restartAfterShutdown)
			throws IOException {
		try {
			try {
				// Each save step has its own catch, so a failure in one step does not stop the
				// later steps.
				ConfigManager.getInstance().saveProperties();
			} catch (Throwable ihe) {

			}
			try {
				// Domain data is saved first, then every analysis frame is closed. A failing frame
				// is printed and the loop continues with the next one.
				DomainManagerFactory.saveAll();
				for (Iterator iter = getInstance().getDesktop()
						.getAnalysisFrames().iterator(); iter.hasNext();) {
					try {
						DomainAnalysisFrame f = (DomainAnalysisFrame) iter
								.next();
						f.closing();
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			} catch (Throwable ihe) {

			}
			try {
				// `getBatchManager` is not declared in this class. The checker's `shutdown` only
				// sets a flag, so its thread ends after its current sleep and probe.
				getInstance().getBatchManager().forceSave();
				getInstance().netChecker.shutdown();
			} catch (Throwable ihe) {
				ihe.printStackTrace();
			}
			try {
				// Waits one and a half seconds before restarting or exiting.
				Thread.currentThread().sleep(1500);
			} catch (InterruptedException e) {
			}
			// The relaunch happens after all saves. An IOException from it is rethrown to the
			// caller only in this restart case.
			if (restartAfterShutdown) {
				restart();
			}
			new Thread(new Runnable() {
				public void run() {
					try {
						Thread.currentThread().sleep(2000);
					} catch (InterruptedException e) {

					}
					Runtime.getRuntime().halt(0);
				}
			});
			// Exit status is 0 on every path through this method, including failures.
			System.exit(0);
		} catch (IOException ihe) {
			// Without a restart request an IOException is printed and the process exits, so the
			// caller gets no exception.
			if (restartAfterShutdown) {
				throw ihe;
			} else {
				ihe.printStackTrace();
				System.exit(0);
			}
		} catch (Throwable ihe) {
			ihe.printStackTrace();
			System.exit(0);
		}
	}

	/**
	 * getDomain - returns domain
	 */
	public static String getDomain(String email) {
		try {
			// Null or empty input gives null. Input without '@' is treated as a host name.
			if (email == null || email.length() == 0) {
				return null;
			}
			int atIndex = email.indexOf('@');
			if (atIndex != -1) {
				email = email.substring(atIndex + 1);
			}
			// A dotted IPv4 string is replaced by its reverse-lookup name. If that name is empty
			// or equals the address itself, an IllegalArgumentException escapes, since only
			// UnknownHostException is caught.
			if (isIpAddress(email)) {
				String hostName = NetFacade.getByName(email).getHostName();
				if (hostName == null || hostName.length() == 0
						|| hostName.equals(email)) {
					throw new IllegalArgumentException(
							"Cannot determine domain for ip address " + email);
				} else {
					email = hostName;
				}
			}
			// Lower-casing makes the comparison against the lower-case extension table succeed for
			// mixed-case input.
			email = email.toLowerCase().trim();
			String arr[] = StringHelper.split(email, ".");
			int ct = 2;

			if (arr.length > 2 && arr[arr.length - 1].length() == 2
					&& arr[arr.length - 2].length() <= 3) {
				String lastParts = "." + arr[arr.length - 2] + "."
						+ arr[arr.length - 1];
				for (int i = 0; i < DOMAIN_EXTENSIONS.length; i++) {
					if (DOMAIN_EXTENSIONS[i].equals(lastParts)) {
						ct++;
						break;
					}
				}
			}
			StringBuffer sb = new StringBuffer(128);
			// The start index is clamped at 0, so one- or two-label names come back whole. Labels
			// are rejoined with dots, and no dot follows the last one.
			for (int i = ((arr.length - ct) >= 0) ? (arr.length - ct) : 0; i < arr.length; i++) {
				sb.append(arr[i]);
				if (i != arr.length - 1) {
					sb.append('.');
				}
			}
			return sb.toString();
		} catch (UnknownHostException e) {
			return null;
		}
	}

	/**
	 * isIpAddress - determins if ip address
	 */
	public static boolean isIpAddress(String str) {
		if (str == null || str.length() == 0) {
			return false;
		}
		if (str.charAt(0) == '.' || str.charAt(str.length() - 1) == '.') {
			return false;
		}
		int dotCnt = 0;
		for (int i = 0; i < str.length(); i++) {
			if (!Character.isDigit(str.charAt(i)) && str.charAt(i) != '.') {
				return false;
			}
			if (str.charAt(i) == '.') {
				dotCnt++;
			}
		}
		return (dotCnt == 3);
	}

	/**
	 * restart - restart application
	 */
	public static void restart() throws IOException {
		String javaExe = "java";
		// The code-source location of ApplicationModel gives the jar's directory. The start jar is
		// looked up in that same directory.
		URL location = ApplicationModel.class.getProtectionDomain()
				.getCodeSource().getLocation();
		File jarFile;
		try {
			jarFile = new File(location.toURI().getPath());
		} catch (URISyntaxException e) {
			throw new IOException(e.toString());
		}
		File dir = jarFile.getParentFile();
		// This string is used only in the debug message. The process actually runs from the
		// argument array below.
		String command = "cd " + dir.getAbsolutePath() + ";" + javaExe
				+ " -jar StartPlexdomain.jar";
		getInstance().debug("Restarting " + command);
		// The new JVM runs with its working directory set to the jar's directory. The environment
		// argument is null, so it inherits this process's environment.
		Runtime.getRuntime().exec(
				new String[] { javaExe, "-jar",
						dir.getAbsolutePath()
								+ System.getProperty("file.separator")
								+ "StartPlexdomain.jar" }, null, dir);
		// Pauses half a second before returning to `terminate`, which then exits this process.
		try {
			Thread.currentThread().sleep(500);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Net number of started minus stopped batch jobs. It is package-visible and read by the
	 * window-closing handler.
	 */
	int jobs;

	/**
	 * STARTED raises and STOPPED lowers the count that the window-closing handler reads. All
	 * other types are ignored.
	 */
	public void handleBatchJob(BatchJobEvent event) {
		if (event.type == BatchJobEvent.STARTED) {
			jobs++;
		} else if (event.type == BatchJobEvent.STOPPED) {
			jobs--;
		}
	}

	
	public static void reportBug() {
		// The report runs on its own thread, so the caller does not wait for the network.
		new Thread(new Runnable() {
			public void run() {
				_reportBug();
			}
		}).start();
	}
	
	protected static void _reportBug() {
		try {
			// The mail session takes its settings from the system properties.
			Session session = Session.getDefaultInstance(System
					.getProperties(), null);
			Message message = new MimeMessage(session);

			User user = LicenseManager.getInstance().getUser();
			String from = user.getEmail();
			// Without a user email, the sender address falls back to the local host name.
			if (from == null || from.length() == 0) {
				from = LocalHost.getHostName();
			}
			message.setFrom(new InternetAddress(from));
			message.setSubject("Reporting Bug PlexDomain");
			message.setSentDate(new Date());
			MimeBodyPart attachment = new MimeBodyPart();

			// The first part is plain text: the user's name and address, the host, then every
			// license property and every config property.
			ByteArrayOutputStream out = new ByteArrayOutputStream(8 * 1024);
			PrintStream ps = new PrintStream(out);
			ps.println("User " + user.getName() + " [" + user.getEmail()
					+ "] from host " + InetAddress.getLocalHost()
					+ " sent following report");
			ps.println("----- License properties ------");
			LicenseManager.getInstance().getProperties().list(ps);
			ps.println("\n----- Config properties ------");
			ConfigManager.getInstance().getProperties().list(ps);
			
			attachment.setText(out.toString());
			Multipart mp = new MimeMultipart();
			mp.addBodyPart(attachment);
			
			// The log is attached as raw bytes when it can be opened. If `getInstance` finds no
			// log file, it is left out.
			try {
				MimeBodyPart log = new MimeBodyPart();
				byte[] chunk = IOHelper.load(getInstance().getInputStream("plexdomain.log"));
				ByteDataSource bds = new ByteDataSource(chunk, "application/octet-stream");
				bds.setName("plexdomain.log");
				log.setDataHandler(new DataHandler(bds));
				log.setFileName(bds.getName());
				mp.addBodyPart(log);
			} catch (FileNotFoundException fne) {
				// No big deal
			} 

			message.setContent(mp);
			String bugReportingEmail = "bugs@support.example";
			Address[] addresses = { new InternetAddress(bugReportingEmail) };
			message.setRecipients(Message.RecipientType.TO, addresses);

			// Any failure while building or sending is only printed to standard output.
			BulkMailer.sendMessage(new String[] { bugReportingEmail }, null,
					message, null, session, null);
		} catch (Throwable th) {
			th.printStackTrace(System.out);
		}
	}

	public static AudioClip play(String audioFile) {
		try {
			AudioClip clip = null;
			URL url = null;
			// Paths under the resource prefix load from the classpath, and a missing resource
			// gives a null URL and a log line. Any other path is treated as a local file.
			if (audioFile.startsWith("/resources/PlexDomain/")) {
				url = DomainMain.class.getResource(audioFile);
			} else {
				url = new File(audioFile).toURL();
			}
			if (url != null) {
				// Playback starts without waiting for the end of the clip. The clip is returned,
				// or null after any failure.
				clip = java.applet.Applet.newAudioClip(url);
				clip.play();
			} else {
				getInstance().log(
						"Unable to find url for " + audioFile);
			}
			return clip;
		} catch (Throwable e) {
			getInstance().log("Unable to play " + audioFile, e);
		}
		return null;
	}

	private static AudioFormat getFormat() {
		// The format is 8 kHz, 8-bit, mono, signed, big-endian, so one frame is one byte.
		float sampleRate = 8000.0F;
		// 8000,11025,16000,22050,44100
		int sampleSizeInBits = 8;
		// 8,16
		int channels = 1;
		// 1,2
		boolean signed = true;
		// true,false
		boolean bigEndian = true;
		// true,false
		return new AudioFormat(sampleRate, sampleSizeInBits, channels, signed,
				bigEndian);
	}

	public static void play(InputStream audioStream) {
		try {
			// The whole stream is read into memory and treated as raw PCM in the fixed format,
			// without header parsing.
			byte[] songdata = IOHelper.load(audioStream);
			ByteArrayInputStream in = new ByteArrayInputStream(songdata);

			AudioFormat format = getFormat();
			// With one-byte frames the frame count equals the byte count. For example, 16000 bytes
			// is 16000 frames, two seconds at 8 kHz.
			AudioInputStream ais = new AudioInputStream(in, format, songdata.length
					/ format.getFrameSize());

			DataLine.Info info = new DataLine.Info(SourceDataLine.class, format);
			SourceDataLine source = (SourceDataLine) AudioSystem.getLine(info);
			source.open(format);
			source.start();

			int read = 0;
			// The buffer holds one second of audio: 8000 samples × 1 byte = 8000 bytes.
			byte[] audioData = new byte[(int) format.getSampleRate()
					* format.getFrameSize()];
			while ((read = ais.read(audioData, 0, audioData.length)) != -1) {
				if (read > 0) {
					source.write(audioData, 0, read);
				}
			}
			// `drain` blocks until queued audio has played, so this method returns only after
			// playback ends.
			source.drain();
			source.close();
		} catch (Throwable e) {
			getInstance().log("Unable to play ", e);
		}
	}

	/**
	 * Background probe that reports network reachability as events to DispatcherSupport listeners.
	 */
	protected static class NetConnectionChecker implements Runnable {
		boolean shutdown;

		/**
		 * The object starts itself on a pool thread as soon as it is built.
		 */
		protected NetConnectionChecker() {
			ThreadPool.getDefaultThreadPool().allocateThread(this);
		}

		protected boolean isAlive() {
			return DomainMain.isWebsiteAlive("www.yahoo.com");
		}

		public void run() {
			// The flag is checked only between cycles, so stopping can take up to one
			// thirty-second sleep plus one probe.
			while (!shutdown) {
				try {
					try {
						Thread.currentThread().sleep(30000);
					} catch (InterruptedException mie) {

					}
					// An event is fired on every cycle, whether or not the state has changed.
					// Errors from the probe or the listeners are swallowed, and the loop keeps
					// running.
					if (!isAlive()) {
						DispatcherSupport.getInstance().fireNetConnectionEvent(
								NetConnectionEvent.CONNECTION_OFFLINE);
					} else {
						DispatcherSupport.getInstance().fireNetConnectionEvent(
								NetConnectionEvent.CONNECTION_ONLINE);
					}
				} catch (Throwable e) {

				}
			}
		}

		/**
		 * Only sets the flag. It does not interrupt the sleeping thread.
		 */
		public void shutdown() {
			shutdown = true;
		}
	}

	// Entry point into app
	public static void main(String[] args) {
		// Building the singleton creates the window, desktop and background threads.
		try {
			DomainMain.getInstance();
			// A thread joining itself waits until it ends, so the main thread blocks for good. The
			// process ends through `System.exit` in `terminate`.
			Thread.currentThread().join();
		} catch (RuntimeException th) {
			// Any construction failure, license exceptions included, is printed and the process
			// exits with status 1.
			System.out.println("Instantiated failed " + th);
			th.printStackTrace(System.out);
			System.exit(1);
		} catch (Throwable th) {
			System.out.println("Instantiated failed " + th);
			th.printStackTrace(System.out);
			System.exit(1);
		}
	}
}
