package com.calbetra.build;

import com.android.apksig.ApkSigner;
import com.android.dex.Dex;
import com.android.dx.command.dexer.DxContext;
import com.android.dx.command.dexer.Main.Arguments;
import com.android.dx.merge.CollisionPolicy;
import com.android.dx.merge.DexMerger;
import com.android.sdklib.build.ApkBuilder;
import com.calbetra.pptmaker.Refs;
import com.calbetra.util.MyUtil;

import org.eclipse.jdt.internal.compiler.batch.Main;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintWriter;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The tools that Builder runs, each on Builder's argument string (split as a command line, with
 * its quotes). Each returns 0 when it passed; a failure is above the codes that Builder lets
 * pass (aapt 1, compile 1: warnings).
 */
public class IDE {

	/** Debian's aapt. */
	public int fnAapt(String arguments) {
		try {
			List<String> command = new ArrayList<String>();
			command.add("aapt");
			command.addAll(Arrays.asList(Main.tokenize(arguments)));
			Process process = new ProcessBuilder(command).inheritIO().start();
			return process.waitFor() == 0 ? 0 : 2;
		} catch (Exception e) {
			e.printStackTrace();
			return 2;
		}
	}

	/** ECJ: 2 when the sources do not compile, 1 when they compile with warnings. */
	public int fnCompile(String arguments) {
		Main compiler = new Main(new PrintWriter(System.out, true), new PrintWriter(System.err, true), false, null, null);
		if (!compiler.compile(Main.tokenize(arguments))) {
			return 2;
		}
		return compiler.globalWarningsCount > 0 ? 1 : 0;
	}

	/** dx, called as "dx --dex ...". */
	public int fnDx(String arguments) {
		try {
			List<String> flags = new ArrayList<String>();
			List<String> files = new ArrayList<String>();
			for (String arg : Main.tokenize(arguments.replaceFirst("^--dex ", ""))) {
				(arg.startsWith("--") ? flags : files).add(arg);
			}
			Arguments dxArguments = new Arguments();
			dxArguments.parseFlags(flags.toArray(new String[0]));
			dxArguments.fileNames = files.toArray(new String[0]);
			dxArguments.makeOptionsObjects();
			return com.android.dx.command.dexer.Main.run(dxArguments);
		} catch (Exception e) {
			e.printStackTrace();
			return 1;
		}
	}

	/** Merges the dex files in the project's libs/ into bin/classes.dex. */
	public int fnDexMerger(String projectRootDir) {
		try {
			File classesDex = new File(projectRootDir + "bin/classes.dex");
			List<Dex> dexes = new ArrayList<Dex>();
			dexes.add(new Dex(classesDex));
			File[] libs = new File(projectRootDir + "libs").listFiles();
			if (libs != null) {
				for (File lib : libs) {
					if (lib.getName().endsWith(".dex")) {
						dexes.add(new Dex(lib));
					}
				}
			}
			if (dexes.size() > 1) {
				new DexMerger(dexes.toArray(new Dex[0]), CollisionPolicy.KEEP_FIRST, new DxContext()).merge().writeTo(classesDex);
			}
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return 1;
		}
	}

	/** "out.apk -u -z resources -f classes.dex -rf sourceFolder": an unsigned APK. */
	public int fnApkBuilder(String arguments) {
		try {
			String[] args = Main.tokenize(arguments);
			File resources = null;
			File dex = null;
			List<File> sourceFolders = new ArrayList<File>();
			for (int i = 1; i < args.length; i++) {
				if (args[i].equals("-z")) {
					resources = new File(args[++i]);
				} else if (args[i].equals("-f")) {
					dex = new File(args[++i]);
				} else if (args[i].equals("-rf")) {
					sourceFolders.add(new File(args[++i]));
				}
			}
			ApkBuilder builder = new ApkBuilder(new File(args[0]), resources, dex, (PrivateKey) null, null, System.out);
			for (File folder : sourceFolders) {
				builder.addSourceFolder(folder);
			}
			builder.sealApk();
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return 1;
		}
	}

	/** "-M key -I in.apk -O out.apk": signs with the key that ships in the app's assets (key.pk8, key.x509.pem). */
	public int fnSignApk(String arguments) {
		try {
			List<String> args = Arrays.asList(Main.tokenize(arguments));
			String key = args.get(args.indexOf("-M") + 1);
			ByteArrayOutputStream keyBytes = new ByteArrayOutputStream();
			MyUtil.copyStream(Refs.context.getAssets().open(key + ".pk8"), keyBytes);
			PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(keyBytes.toByteArray()));
			X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
					.generateCertificate(Refs.context.getAssets().open(key + ".x509.pem"));
			ApkSigner.SignerConfig signer = new ApkSigner.SignerConfig.Builder("CERT", privateKey,
					Collections.singletonList(certificate)).build();
			new ApkSigner.Builder(Collections.singletonList(signer))
					.setInputApk(new File(args.get(args.indexOf("-I") + 1)))
					.setOutputApk(new File(args.get(args.indexOf("-O") + 1))).build().sign();
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return 1;
		}
	}
}
