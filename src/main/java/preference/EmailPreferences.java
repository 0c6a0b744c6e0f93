package preference;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * On va sauvegarder les emails brut en JSON
 */
public class EmailPreferences {

	Gson gson;
	/**
	 * Settings live in the user's home directory as a hidden JSON file.
	 */
	String userSettingsFile = System.getProperty("user.home") + File.separator + ".whistSettings";

	private EmailList emailList;
	
	public EmailPreferences()
	{
		gson = new Gson();
		this.emailList = new EmailList();
		
		//On recupere les inforamtion si le fichier existe
		File f = new File( userSettingsFile);
		
		//test sur le fichier
		if(f.exists() && !f.isDirectory()) {
			// Only an existing regular file is read; otherwise the list stays empty until save().
			this.emailList = getSystemPreference();
		}
		
	}
	
	/**
	 * On sauvegarde les prefences
	 */
	public void save()
	{
		String json;
		FileWriter writer;
		try {
			
			File f = new File( userSettingsFile);
			//On crée le Json
			json = gson.toJson(this.emailList);
			//On ecrit le json au bon endroit
			writer = new FileWriter(f);
			writer.write(json);
			writer.close();
			
		} catch (JsonIOException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Recupere le contenu du fichier
	 * On a 3 cas :
	 * - Le fichier existe et ou contient un json correct
	 * - Le fichier existe et ou est vide
	 * - Le fichier existe et  contient des info qui sont pas en json
	 * @return
	 */
	private EmailList getSystemPreference()
	{
		EmailList emailList = new EmailList();
		
		try {
			BufferedReader br;
			br = new BufferedReader(new FileReader(userSettingsFile));
			JsonParser parser = new JsonParser();
			//On recupere toutes les inforamtions en json
			String response = new String();
			String line;
			while ((line = br.readLine()) != null) {
				response += line;
			}
			br.close();
			// An empty file is not given to Gson and yields an empty list.
			if(!response.equals("")){
				// Gson maps the JSON object onto the emails field of EmailList.
				emailList = gson.fromJson(response, EmailList.class);
			}
			return emailList;
		} catch (JsonSyntaxException e) {
			//Le fichier n'est pas un json valide : on le vide
			File f = new File( userSettingsFile);
			FileWriter writer;
			try {
				writer = new FileWriter(f);
				writer.write("");
				writer.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Reached after any caught error; callers then get an empty list.
		return emailList;
	}
	
	public boolean isJSONValid(String test) {
		return true;
	}
	
	/**
	 * ajoute un email si il n'est pas deja present
	 * @param email
	 */
	public void addEmail(String email)
	{
		// Keeps keys unique, so insertion order in the LinkedHashMap reflects first addition.
		if(!contain(email))
    	{
			this.emailList.put(email);
    	}

	}
	
	public void get(String email)
	{
		this.emailList.getEmailPassword(email);
	}
	
	/**
	 * Indique si l'email est deja present dans la liste
	 * @param email
	 * @return
	 */
	public boolean contain(String email)
	{
		for (Map.Entry<String, String> entry : this.emailList.getEmails().entrySet()) 
		{
			String key   = entry.getKey();
			if (Objects.equals(key, email)) {
		       return true;
		    }
		}
		return false;
	}
	public String getFirst()
	{
		return this.emailList.getFirst();
	}
	
	public String getLast()
	{
		return this.emailList.getLast();
	}
	
	/**
	 * On vide le contenu de la liste
	 */
	public void clean()
	{
		this.emailList.clean();
	}
	private class EmailList{
		public EmailList()
		{
		}
		/**
		 * LinkedHashMap keeps insertion order, which getFirst and getLast rely on.
		 */
		public Map<String, String> emails = new LinkedHashMap<String, String>();
		
		public void put(String email)
		{
			// Every email is stored with an empty string value.
			this.emails.put(email, "");
		}
		
		public void getEmailPassword(String email)
		{
			this.emails.get(email);
		}
		
		public Map<String, String> getEmails()
		{
			return this.emails;
		}
		
		/**
		 * On renvoie le premier email dans la liste
		 * @return
		 */
		public String getFirst()
		{
			if (this.emails.isEmpty()) {
	            return "";
	        }
	        // First key in insertion order; returns "" when empty, so callers cannot tell empty
	        // from a stored "".
	        return this.emails.entrySet().iterator().next().getKey();
		}

		/**
		 * On recupere le dernier mail de la liste
		 * @return
		 */
		public String getLast()
		{
			if (this.emails.isEmpty()) {
	            return "";
	        }
			String lastKey = "";
			// Walks the whole map, since LinkedHashMap gives no direct access to the last key.
			for(String key : this.emails.keySet()) {
			    lastKey = key;
			}
	        return lastKey;		
		}
		
		/**
		 * On vide le conteenue de la liste des emails
		 */
		public void clean()
		{
			// Clears the list in memory only; the file changes on the next save().
			this.emails = new LinkedHashMap<String, String>();
		}
	}
}
