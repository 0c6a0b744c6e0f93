/*
 * Callback that receives a player's avatar icon together with that player's id.
 */
package model.client;

import javax.swing.ImageIcon;

public interface AvatarListener {
  void setAvatar(ImageIcon icon, int id);
}
