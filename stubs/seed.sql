-- Joueurs de départ pour les essais du serveur stand-in, tels que le site les aurait inscrits
-- (wp_users : mot de passe haché par password_hash de PHP ; wel_users : fiche du joueur).
-- adele / adele123 est admin, bruno / bruno123 a payé et a un avatar (servi par le site web stand-in),
-- chloe / chloe123 est un joueur simple.
-- debug1 à debug5 / a : les comptes du mode automatique (Client.autoConnect), pour les parties à quatre.
-- Peut être rechargé : les fiches reviennent à cet état et leurs blocages sont effacés.
REPLACE INTO wp_users (ID, user_login, user_pass) VALUES
	(11, 'adele', '$2y$10$K1c2A2/Brkf7/Wfngu9niejA5mivphdMDzJp7Z6qqWYtnLRi7zB0q'),
	(12, 'bruno', '$2y$10$4X1aQCke9Tc4SghhpgxTtebxOklPWIWBt5g2WWDWm7p4ix6TyhhOW'),
	(13, 'chloe', '$2y$10$eRs/xCKmfynhr/Z5LE8ro.WZnoWs3yeEb/W9glojrfJ7SzVg8V0u2'),
	(21, 'debug1', '$2y$10$ALOzWnP0KFCKu2hU7hoLa.WrP.6TjLZ4XxRTZMqngzMUN1WwWHgKu'),
	(22, 'debug2', '$2y$10$rr5rGrGzVXybGKAoc63E2.EGhCM4Ekbhv9EtkCNKU8Kror0YPwXke'),
	(23, 'debug3', '$2y$10$xxt1ZLIhhjN7SNs7qsN2DeMnRCEzIeV76EF0uMEfOCoHapEqDo.VW'),
	(24, 'debug4', '$2y$10$TnsUvAG6ibEDe22z8y7OgejschSbhpr3Nv4TpUvESuZ6IYKYvt34G'),
	(25, 'debug5', '$2y$10$QZNGf5XKxOjWBbECI8fplu2/npU8QnPevVNnwpZ984s2L6HNH3oES');
REPLACE INTO wel_users (ID, plyr_avatar, plyr_experience, plyr_level, plyr_trust, plyr_admin, plyr_paid, plyr_mute) VALUES
	(11, 0, 40, 1200, 1, 1, 1, 0),
	(12, 1, 12, 950, 0, 0, 1, 0),
	(13, 0, 0, 850, 0, 0, 0, 0),
	(21, 0, 0, 1000, 0, 0, 0, 0),
	(22, 0, 0, 1100, 0, 0, 0, 0),
	(23, 0, 0, 900, 0, 0, 0, 0),
	(24, 0, 0, 850, 0, 0, 0, 0),
	(25, 0, 0, 850, 0, 0, 0, 0);
DELETE FROM wel_block WHERE id_user IN (11, 12, 13, 21, 22, 23, 24, 25) OR id_block IN (11, 12, 13, 21, 22, 23, 24, 25);
DELETE FROM wel_eject WHERE eject IN (11, 12, 13, 21, 22, 23, 24, 25);
