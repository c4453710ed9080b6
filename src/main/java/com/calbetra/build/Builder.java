/*
 * Builds an Android package from a project directory by running a fixed chain of tools through
 * Refs.ide: resource packaging, Java compilation, dex conversion and merging, package assembly,
 * and signing. Every step reads paths and the project name from the static Refs state, reports
 * progress through Refs.bshTask and overwrites Refs.iScriptResultCode with its tool's result. A
 * local pass flag skips all later steps once one step fails. The bin directory is emptied first.
 */
package com.calbetra.build;

import com.calbetra.pptmaker.Refs;
import com.calbetra.util.Loger;

import java.io.File;

public class Builder {
	
	private static final String tag = "builder";
	
	/**
	 * Paths are joined by plain concatenation, so Refs.projectRootDir must end with a separator:
	 * "/sdcard/App/" + "bin" + "/" gives "/sdcard/App/bin/".
	 */
	public void build() {
		boolean isCompilePass = true;
		Loger.i("build called");
		String stPrjRootDir = Refs.projectRootDir;
		String binPath = stPrjRootDir + "bin"+ "/";

		String JAR_PATH = Refs.JAR_PATH;
		Refs.iScriptResultCode = 0;

		Loger.i("project name = " + Refs.projectName);
		Loger.i("projectRootDir = " + Refs.projectRootDir);
		Loger.i("Src_file_path  = " + Refs.Src_file_path);
		Loger.i("JAR_PATH   = " + JAR_PATH);
		// This must run before dx, which dexes everything under binPath, so class files left from
		// an earlier build would otherwise end up in classes.dex.
		deleteOldfiles();
		
		if (isCompilePass) {
			System.out.println("***** Calling Aapt ...");
			Refs.bshTask.fnPublishProgress("0");
			// Generates R sources into gen and writes the packed resources to
			// bin/<projectName>.apk.res, resolving against JAR_PATH as the platform library.
			String aaptArguments = "p -m -J " + stPrjRootDir + "gen";
			 aaptArguments += " -M " + stPrjRootDir + "AndroidManifest.xml";
			 aaptArguments += " -v -S " + stPrjRootDir + "res";
			 aaptArguments += " -A " + stPrjRootDir + "assets";
			 aaptArguments += " -I " + JAR_PATH;
			 aaptArguments += " -f -F " + binPath + Refs.projectName
						+ ".apk.res";
			Refs.iScriptResultCode = Refs.ide.fnAapt(aaptArguments);
			System.out.println("aapt Refers.iScriptResultCode = "
					+ Refs.iScriptResultCode);
			// A result of 1 from aapt is tolerated; only codes above 1 stop the chain.
			if (Refs.iScriptResultCode > 1) {
				System.out.println("aapt failed!");
				isCompilePass = false;
			}
		}
		if (isCompilePass) {
			System.out.println("\n***** Calling Compiler ...");
			System.out.println("Compiling " + Refs.projectName + " ...");
			Refs.bshTask.fnPublishProgress("20");
			String compileArguments = "-verbose";
			compileArguments += " -deprecation";
			compileArguments += " -1.5";
			compileArguments += " -encoding UTF-8";
			compileArguments += " -bootclasspath " + JAR_PATH;
			// The libs path is quoted so a directory name with spaces stays one argument, and src
			// and gen are joined with ':' so the generated R classes resolve.
			compileArguments += " -extdirs \"" + stPrjRootDir + "libs" + "\"";
			compileArguments += " -classpath " + stPrjRootDir + "src";
			compileArguments += ":" + stPrjRootDir + "gen";
			compileArguments += " -d " + binPath;
			compileArguments += " " + Refs.Src_file_path;
			Refs.iScriptResultCode = Refs.ide.fnCompile(compileArguments);
			System.out.println("Refers.iScriptResultCode = "
					+ Refs.iScriptResultCode);
			// A result of 1 means warnings only, and the chain still continues to dx.
			if (Refs.iScriptResultCode >= 2) {
				System.out.println("Compilation failed!");
				isCompilePass = false;
			} else if (Refs.iScriptResultCode == 1)
				System.out.println("Compilation with warnings");
			else {
				System.out.println("Compilation succeeded.");
			}
		}
		if (isCompilePass) {
			System.out.println("\n***** Calling dx ...");	
			Refs.bshTask.fnPublishProgress("30");
			String dxArguments = "--dex";
			dxArguments += " --output=" + binPath + "classes.dex";
			dxArguments += " " + binPath;
			Refs.iScriptResultCode = Refs.ide.fnDx(dxArguments);
			System.out.println("Refers.iScriptResultCode = "
					+ Refs.iScriptResultCode);
			if (Refs.iScriptResultCode > 0) {
				System.out.println("dx failed!");
				isCompilePass = false;
			}
			// The merge runs only after a clean dx, and its result then replaces the dx result in
			// Refs.iScriptResultCode.
			if (Refs.iScriptResultCode == 0) {
				// merge the freshly built dex with the project's other dex files
				System.out.println("start dx merger ");	
				Refs.bshTask.fnPublishProgress("40");
				Refs.iScriptResultCode  = Refs.ide.fnDexMerger(stPrjRootDir) ;
				if (Refs.iScriptResultCode  > 0) {
					System.out.println("dx merger failed!");
					isCompilePass = false;
				}else System.out.println("dx merger succeeded!");
			}
		}
		if (isCompilePass) {
			System.out.println("\n***** Calling ApkBuilder ...");
			Refs.bshTask.fnPublishProgress("60");
			// The first argument names the unsigned output, which combines the aapt resource
			// package, classes.dex and files taken from src.
			String apkbuilderArguments = binPath + Refs.projectName
					+ ".apk.unsigned";
			apkbuilderArguments += " -u -z " + binPath + Refs.projectName
					+ ".apk.res";
			apkbuilderArguments += " -f " + binPath + "classes.dex";
			apkbuilderArguments += " -rf " + stPrjRootDir + "src";
						
			Refs.iScriptResultCode = Refs.ide.fnApkBuilder(apkbuilderArguments);
			System.out.println("Refers.iScriptResultCode = "
					+ Refs.iScriptResultCode);
			if (Refs.iScriptResultCode > 0) {
				System.out.println("apkbuilder failed!");
				isCompilePass = false;
			}
		}
		
		if (isCompilePass) {
			System.out.println("\n***** Calling ZipSigner ...");
			Refs.bshTask.fnPublishProgress("80");
			String signapkArguments = "-M testkey";
			signapkArguments += " -I " + binPath + Refs.projectName
					+ ".apk.unsigned";
			signapkArguments += " -O " + binPath + Refs.projectName + ".apk";
			Refs.iScriptResultCode = Refs.ide.fnSignApk(signapkArguments);
			System.out.println("Refers.iScriptResultCode = "
					+ Refs.iScriptResultCode);
			// A signing failure is only logged and the flag is left set, because no step follows
			// it.
			if (Refs.iScriptResultCode > 0) {
				System.out.println("Signing failed!");
			} else 
				System.out.println("生成礼物成功！！");
		}
	}
	
	
	
	private void deleteOldfiles() {
		File binDir = new File(Refs.projectRootDir + "bin"+ "/"); 
		deleteAllFiles(binDir);
	}
	/**
	 * Children are deleted before their directory, since File.delete fails on a non-empty one. The
	 * root itself is kept, and a missing root gives null from listFiles, so nothing happens.
	 * Individual delete failures are ignored.
	 */
	private static void deleteAllFiles(File root) {
        File files[] = root.listFiles();
        if (files != null)
            for (File f : files) {
                if (f.isDirectory()) { // 判断是否为文件夹
                	deleteAllFiles(f);
                }
                 f.delete();
             
            }
    }
}
