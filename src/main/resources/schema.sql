-- Autorites de certification : certificat (DER en Base64) et dates de leur derniere LCR
CREATE TABLE IF NOT EXISTS ca (
  idca VARCHAR(64) PRIMARY KEY,
  certificate CLOB NOT NULL,
  this_update TIMESTAMP,
  next_update TIMESTAMP,
  download_time TIMESTAMP
);

-- Certificats revoques, par AC emettrice et numero de serie (en decimal)
CREATE TABLE IF NOT EXISTS revoked_certificate (
  idca VARCHAR(64) NOT NULL REFERENCES ca(idca),
  serial_number VARCHAR(64) NOT NULL,
  revocation_time TIMESTAMP NOT NULL,
  reason INT DEFAULT 0 NOT NULL,
  download_time TIMESTAMP,
  PRIMARY KEY (idca, serial_number)
);

-- Domaines de confiance (OID) et leur PV par defaut
CREATE TABLE IF NOT EXISTS trust_domain (
  oid VARCHAR(128) PRIMARY KEY,
  default_idvp VARCHAR(64)
);

-- Politiques de validation : nom, version et modules actifs
CREATE TABLE IF NOT EXISTS validation_policy (
  idvp VARCHAR(64) PRIMARY KEY,
  trust_domain VARCHAR(128) NOT NULL REFERENCES trust_domain(oid),
  name VARCHAR(64) NOT NULL,
  version INT NOT NULL,
  vercer BOOLEAN DEFAULT FALSE NOT NULL,
  valrev BOOLEAN DEFAULT FALSE NOT NULL,
  vercac BOOLEAN DEFAULT FALSE NOT NULL,
  sigrep BOOLEAN DEFAULT FALSE NOT NULL
);

-- Parametres des PV (aC, unknown, extendedkeyUsage...)
CREATE TABLE IF NOT EXISTS pv_param (
  idvp VARCHAR(64) NOT NULL REFERENCES validation_policy(idvp),
  name VARCHAR(64) NOT NULL,
  val VARCHAR(1024),
  PRIMARY KEY (idvp, name)
);

-- Politiques de certification des AC : PC par defaut et categorie PRIS
CREATE TABLE IF NOT EXISTS certificate_policy (
  oid VARCHAR(128) NOT NULL,
  idca VARCHAR(64) NOT NULL REFERENCES ca(idca),
  is_default BOOLEAN DEFAULT FALSE NOT NULL,
  category VARCHAR(64),
  PRIMARY KEY (oid, idca)
);

-- PC autorisees par chaque PV
CREATE TABLE IF NOT EXISTS pv_certificate_policy (
  idvp VARCHAR(64) NOT NULL REFERENCES validation_policy(idvp),
  oid VARCHAR(128) NOT NULL,
  PRIMARY KEY (idvp, oid)
);
