-- Tables lues et écrites par model/server/UpdateDB (sans Debug.prefixeSQL, vide par défaut).

-- Partie de la table des utilisateurs du site que UpdateDB joint.
CREATE TABLE IF NOT EXISTS wp_users (
	ID BIGINT UNSIGNED NOT NULL AUTO_INCREMENT PRIMARY KEY,
	user_login VARCHAR(60) NOT NULL,
	user_pass VARCHAR(255) NOT NULL
);

CREATE TABLE IF NOT EXISTS wel_users (
	ID BIGINT UNSIGNED NOT NULL PRIMARY KEY,
	plyr_avatar TINYINT(1) NOT NULL DEFAULT 0,
	plyr_experience INT NOT NULL DEFAULT 0,
	plyr_level INT NOT NULL DEFAULT 850,
	plyr_trust TINYINT(1) NOT NULL DEFAULT 0,
	plyr_admin TINYINT(1) NOT NULL DEFAULT 0,
	plyr_paid TINYINT(1) NOT NULL DEFAULT 0,
	plyr_mute INT NOT NULL DEFAULT 0,
	plyr_ip VARCHAR(45) NULL,
	plyr_lastgame DATETIME NULL
);

CREATE TABLE IF NOT EXISTS wel_options (
	name VARCHAR(64) NOT NULL PRIMARY KEY,
	value VARCHAR(255) NULL
);

CREATE TABLE IF NOT EXISTS wel_eject (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	eject INT NOT NULL
);

CREATE TABLE IF NOT EXISTS wel_ip (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	user INT NOT NULL,
	date DATETIME NOT NULL,
	ip VARCHAR(45) NOT NULL
);

CREATE TABLE IF NOT EXISTS wel_logs (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	user_id INT NOT NULL,
	date DATETIME NOT NULL,
	sent TINYINT(1) NOT NULL,
	request TEXT NOT NULL
);

CREATE TABLE IF NOT EXISTS wel_logs_chat (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	date DATETIME NOT NULL,
	user_id INT NOT NULL,
	channel INT NOT NULL,
	text TEXT NOT NULL
);

CREATE TABLE IF NOT EXISTS wel_block (
	date DATETIME NOT NULL,
	id_user INT NOT NULL,
	id_block INT NOT NULL
);

CREATE TABLE IF NOT EXISTS wel_scores (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	one_id INT NOT NULL, one_score INT NOT NULL, one_result INT NOT NULL, one_pos INT NOT NULL,
	one_average DOUBLE NOT NULL, one_x DOUBLE NOT NULL, one_res_att DOUBLE NOT NULL, one_k1 DOUBLE NOT NULL,
	one_lev INT NOT NULL, one_exp INT NOT NULL,
	two_id INT NOT NULL, two_score INT NOT NULL, two_result INT NOT NULL, two_pos INT NOT NULL,
	two_average DOUBLE NOT NULL, two_x DOUBLE NOT NULL, two_res_att DOUBLE NOT NULL, two_k1 DOUBLE NOT NULL,
	two_lev INT NOT NULL, two_exp INT NOT NULL,
	three_id INT NOT NULL, three_score INT NOT NULL, three_result INT NOT NULL, three_pos INT NOT NULL,
	three_average DOUBLE NOT NULL, three_x DOUBLE NOT NULL, three_res_att DOUBLE NOT NULL, three_k1 DOUBLE NOT NULL,
	three_lev INT NOT NULL, three_exp INT NOT NULL,
	four_id INT NOT NULL, four_score INT NOT NULL, four_result INT NOT NULL, four_pos INT NOT NULL,
	four_average DOUBLE NOT NULL, four_x DOUBLE NOT NULL, four_res_att DOUBLE NOT NULL, four_k1 DOUBLE NOT NULL,
	four_lev INT NOT NULL, four_exp INT NOT NULL,
	round INT NOT NULL,
	k0 INT NOT NULL,
	k2 DOUBLE NOT NULL,
	date DATETIME NOT NULL
);
