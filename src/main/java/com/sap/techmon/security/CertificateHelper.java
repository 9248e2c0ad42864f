/*
 * Keeps a BKS trust store in the app's private file storage. importFromSdCard parses an X.509
 * certificate from a file on external storage, puts it in the in-memory store and writes the store
 * to disk. getAppCertificate reloads the store from that file and returns one certificate entry,
 * so it needs an earlier import. deleteTrustStore removes only the file.
 */
package com.sap.techmon.security;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Enumeration;

public class CertificateHelper {

	private static final String TAG = "CertHelper";

	private static final String CERT_FILE_NAME = "sysmon.crt";
	private static final String TRUSTSTORE_FILENAME = "trustStore.bks";

	// password for key and trucstore
	private static final String PWD = "xxxx";

	private KeyStore trustStore;
	private Context ctx;

	public CertificateHelper(Context ctx) throws KeyStoreException,
			NoSuchAlgorithmException, CertificateException, IOException {
		trustStore = KeyStore.getInstance("BKS");
		// Loading from a null stream sets up an empty store; without this first load,
		// setCertificateEntry would throw KeyStoreException.
		trustStore.load(null, PWD.toCharArray());

		this.ctx = ctx;
	}

	/*
	 * write the keystore to file
	 * */
	private void writeTrustStore() throws IOException, KeyStoreException,
			NoSuchAlgorithmException, CertificateException {

		// open output streams on file streams
		FileOutputStream fos = null;
		try {
			// MODE_PRIVATE overwrites any earlier file, so the file always mirrors the whole
			// in-memory store.
			fos = ctx.openFileOutput(TRUSTSTORE_FILENAME, Context.MODE_PRIVATE);
			trustStore.store(fos, PWD.toCharArray());
		} finally {
			if (fos != null)
				fos.close();
		}
	}
	
	/*
	 * read the keystore from the file
	 */
	private void readTrustStore() throws IOException, KeyStoreException,
			NoSuchAlgorithmException, CertificateException {
		
		FileInputStream fis = null;
		try {
			fis = ctx.openFileInput(TRUSTSTORE_FILENAME);
			// Loading replaces every in-memory entry with the file's contents; a missing file
			// throws FileNotFoundException.
			trustStore.load(fis, PWD.toCharArray());
		} finally {
			if (fis != null)
				fis.close();
		}
	}

	public void importFromSdCard() throws CertificateException,
			KeyStoreException, NoSuchAlgorithmException, IOException {

		File certFile = new File(Environment.getExternalStorageDirectory(),
				CERT_FILE_NAME);
		Log.d(TAG, "try import certificate from file "+ certFile.getAbsolutePath());
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		FileInputStream in = new FileInputStream(certFile);
		Certificate cert = cf.generateCertificate(in);

		// The fixed alias means a second import replaces the earlier certificate instead of adding
		// a second one.
		trustStore.setCertificateEntry("sysmon", cert);
		// now store
		writeTrustStore();

	}


	/*
	 * Method that gets the certificate from the truststore.
	 * If more than one certificate is present in the truststore, only one is returned !!!
	 * returns certificate instance
	 */
	public Certificate getAppCertificate() throws KeyStoreException,
			NoSuchAlgorithmException, CertificateException, IOException {

		// read truststore
		readTrustStore();
		Certificate cert = null;
		Enumeration<String> e = trustStore.aliases();
		// Key entries are skipped and each later certificate overwrites cert, so the last one in
		// alias order wins; an empty store gives null.
		while (e.hasMoreElements()) {
			String alias = e.nextElement();
			if (trustStore.isCertificateEntry(alias))
				cert = trustStore.getCertificate(alias);
		}

		return cert;
	}

	public void deleteTrustStore() {
		// The in-memory store keeps its entries, and deleteFile's boolean result is ignored.
		ctx.deleteFile(TRUSTSTORE_FILENAME);
	}
}
