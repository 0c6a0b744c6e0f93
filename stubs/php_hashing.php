<?php
// Stand-in for the web site's sign-in script (not part of this project), called by
// model/server/UpdateDB.selectConnect as: php php_hashing.php <username> <prefix>, with the
// password on its standard input.
// Prints the ID of the <prefix>wp_users row whose user_login matches and whose user_pass
// verifies the password (password_verify); prints nothing otherwise.
// Database settings: database.properties beside this file (copied there by scripts/db-setup.sh).

if ($argc < 2) exit(1);
$username = $argv[1];
$password = stream_get_contents(STDIN);
$prefix = ($argc > 2) ? $argv[2] : '';

$settings = [];
foreach (file(__DIR__.'/database.properties', FILE_IGNORE_NEW_LINES) as $line) {
	$line = trim($line);
	if ($line === '' || $line[0] === '#' || strpos($line, '=') === false) continue;
	list($key, $value) = explode('=', $line, 2);
	$settings[trim($key)] = trim($value);
}
$db = new PDO('mysql:host=localhost;dbname='.$settings['name'], $settings['user'], $settings['password']);

$stmt = $db->prepare('SELECT ID, user_pass FROM `'.$prefix.'wp_users` WHERE user_login = ?');
$stmt->execute([$username]);
foreach ($stmt->fetchAll(PDO::FETCH_ASSOC) as $row) {
	if (password_verify($password, $row['user_pass'])) {
		echo $row['ID'];
		break;
	}
}
