// Replacement for the certificate service (outside code that can't be had), not product code.
package com.hikvision.ca;

import com.hikvision.ca.bean.CertInfo;
import com.hikvision.ca.bean.CertServerDto;
import com.hikvision.ca.bean.San;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Issues a self-signed X.509 certificate with a new RSA key pair, the requested IP alternative names
 * and a validity of expireTime days; writes the PEM certificate to path/componentId_serviceNodeCode.certType
 * (replacing an older one) and returns its path with the PEM private key.
 */
public class BicCaService {

	public static CertInfo getCertificate(CertServerDto dto) throws IOException {
		KeyPair keyPair;
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(2048);
			keyPair = generator.generateKeyPair();
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
		X500NameBuilder name = new X500NameBuilder(BCStyle.INSTANCE);
		name.addRDN(BCStyle.CN, dto.getIp() != null ? dto.getIp() : String.valueOf(dto.getComponentId()));
		if (dto.getServiceType() != null) {
			name.addRDN(BCStyle.OU, dto.getServiceType());
		}
		X500Name subject = name.build();
		Date notBefore = new Date();
		Date notAfter = new Date(notBefore.getTime() + TimeUnit.DAYS.toMillis(dto.getExpireTime()));
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(subject,
				new BigInteger(64, new SecureRandom()), notBefore, notAfter, subject, keyPair.getPublic());
		X509CertificateHolder cert;
		try {
			List<GeneralName> names = new ArrayList<>();
			if (dto.getAltName() != null) {
				for (San san : dto.getAltName()) {
					int tag = "ip".equalsIgnoreCase(san.getType()) ? GeneralName.iPAddress : GeneralName.dNSName;
					names.add(new GeneralName(tag, san.getValue()));
				}
			}
			if (!names.isEmpty()) {
				builder.addExtension(Extension.subjectAlternativeName, false,
						new GeneralNames(names.toArray(new GeneralName[0])));
			}
			cert = builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate()));
		} catch (OperatorCreationException | IllegalArgumentException e) {
			throw new IOException(e);
		}
		File dir = new File(dto.getPath());
		dir.mkdirs();
		String type = dto.getCertType() == null ? "pem" : dto.getCertType();
		File file = new File(dir, dto.getComponentId() + "_" + dto.getServiceNodeCode() + "." + type);
		try (JcaPEMWriter out = new JcaPEMWriter(new FileWriter(file, false))) {
			out.writeObject(cert);
		}
		StringWriter key = new StringWriter();
		try (JcaPEMWriter out = new JcaPEMWriter(key)) {
			out.writeObject(keyPair.getPrivate());
		}
		return new CertInfo(file.getPath(), key.toString().trim());
	}
}
