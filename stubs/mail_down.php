<?php
// Stand-in du script d'alerte du site (pas dans ce dépôt), lancé par client.Checker quand le
// serveur de jeu ne répond pas : "php mail_down.php" dans le dossier courant. Au lieu d'envoyer
// un courriel, il ajoute l'alerte à mail_down.log à côté de lui.
$line = date('Y-m-d H:i:s')." Serveur de jeu hors-service : alerte envoyée.\n";
file_put_contents(__DIR__.'/mail_down.log', $line, FILE_APPEND);
echo $line;
