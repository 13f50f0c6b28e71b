/*
 * A Bukkit plugin that runs a Discord bot through JDA and sets the bot's activity text to a
 * summary of who is online on the server. onEnable reads config.yml, builds the bot when a real
 * token is present, rewrites config.yml when its pluginversion is not 6.0, and then registers the
 * join and quit handlers. Those handlers and the /pelrorix subcommands call players() to build the
 * status text and regbot() to replace the bot with one showing that text. The shared api field
 * holds the current bot, and each rebuild shuts the previous one down first.
 */
package pelrorix.pelrorix;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.security.auth.login.LoginException;

import net.dv8tion.jda.api.JDA;
import net.dv8tion.jda.api.JDABuilder;
import net.dv8tion.jda.api.entities.Activity;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public final class Pelrorix extends JavaPlugin implements Listener {
    /**
     * Current Discord connection; null until a bot has been built, and set to whatever regbot
     * returns, which is null when login throws LoginException.
     */
    JDA api;
    String token;
    /**
     * sap and spn are config keys, used both for gbool lookups and for carrying values across
     * updateconfigyml.
     */
    String sap = "showamountofplayers";
    String spn = "showplayernames";
    String noplayersmessage = "";
    String startingmessage = "";
    @Override
    public void onEnable() {
        // saveDefaultConfig writes the bundled config.yml only when no file exists yet, so values
        // already on disk are kept.
        this.getConfig().options().copyDefaults();
        this.saveDefaultConfig();
        token = this.getConfig().getString("BotToken");
        noplayersmessage = this.getConfig().getString("noplayersmessage");
        startingmessage = this.getConfig().getString("startingmessage");
        // While BotToken still holds the placeholder text, no bot is built and api stays null,
        // which also turns off the rebuilds in the toggle commands and the join and quit handlers.
        if(token.equals("enter token here")){
            System.out.println("Insert the discord bot token in the config.yml file, or use the command /settoken");
            System.out.println("In case you inserted the token in the config.yml, reload the server by using reload in the console");
        }else {
            // Nobody is leaving at startup, so domin1 is false and no name is excluded.
            api = regbot(token, players(gbool(sap), gbool(spn), false, ""));
        }
        this.reloadConfig();

        // contains with ignoreDefault true counts only a pluginversion actually written in the
        // file; a missing key or any value other than 6.0 triggers the rewrite.
        if(this.getConfig().contains("pluginversion", true)){
            if(this.getConfig().getDouble("pluginversion") != 6.0){
                updateconfigyml();
                System.out.println("Plugin update detected");
            }
        }else {
            updateconfigyml();
            System.out.println("Plugin update detected");
        }



        // Registered last, so join and quit events only reach this listener once startup has
        // finished.
        this.getServer().getPluginManager().registerEvents(this, this);
    }

    /**
     * Closes the Discord connection with the plugin so the bot does not outlive the server.
     */
    public void onDisable() {
        if(api!=null) {
            api.shutdown();
        }
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {


        // Rereading config.yml before each command picks up edits made to the file on disk.
        this.reloadConfig();
        if(command.getName().equals("pelrorix")){
            // With no arguments subcom stays empty, so no branch below matches.
            String subcom ="";
            if(args.length>0) {
                subcom = args[0];
            }
            // Unlike the two toggles, settoken builds a bot even when api is null, so this is how
            // a bot is first started without a restart.
            if(subcom.equals("settoken")){
                if(sender.isOp()) {
                    if(args.length>1){
                        String arg = args[1];
                        this.getConfig().set("BotToken", arg);
                        this.saveConfig();
                        token=arg;
                        api = regbot(token, players(gbool(sap), gbool(spn), false, ""));
                        sender.sendMessage("BotToken is set to: " + arg);
                    }
                }else{
                    sender.sendMessage("§4 You need to be operator te use this command!");
                }
            }
            if(subcom.equals("setshowamountofplayers")){
                if(sender.isOp()) {
                    if (args.length > 1) {
                        String arg = args[1];
                        // Only the exact text "true" gives true; "True" or "yes" stores false.
                        Boolean argbool = strtobool(arg);
                        this.getConfig().set("showamountofplayers", argbool);
                        this.saveConfig();
                        this.reloadConfig();
                        // Without a running bot the toggle is only saved; it takes effect when a
                        // bot is later built.
                        if (api != null) {
                            api = regbot(token, players(gbool(sap), gbool(spn), false, ""));
                        }
                        sender.sendMessage("showamountofplayers is set to: " + argbool);
                    }
                }else{
                    sender.sendMessage("§4 You need to be operator te use this command!");
                }
            }
            if(subcom.equals("setshowplayernames")){
                if(sender.isOp()) {
                    if (args.length > 1) {
                        System.out.println("args>1");
                        String arg = args[1];
                        Boolean argbool = strtobool(arg);
                        this.getConfig().set("showplayernames", argbool);
                        this.saveConfig();
                        this.reloadConfig();
                        if (api != null) {
                            api = regbot(token, players(gbool(sap), gbool(spn), false, ""));
                        }
                        sender.sendMessage("showplayernames is set to: " + argbool);
                    }
                }else {
                    sender.sendMessage("§4 You need to be operator te use this command!");
                }
            }
            if(subcom.equals("help")){
                ItemStack helpbook = new ItemStack(Material.WRITTEN_BOOK);
                ItemMeta helpmeta = helpbook.getItemMeta();
                helpmeta.setDisplayName("Pelrorix help book");
                // The meta is written back before being fetched again as BookMeta, so the display
                // name set above is kept on the book.
                helpbook.setItemMeta(helpmeta);

                BookMeta helpbookmeta =(BookMeta) helpbook.getItemMeta();
                helpbookmeta.setAuthor("PluginAuthor");

                List<String> paginas = new ArrayList<>();
                paginas.add("There are 4 commands you can use: /pelrorix settoken, /pelrorix setshowplayernames, /pelrorix setamounofplayers, /pelrorix help.        In the next pages they will be explained.");
                paginas.add("The /pelrorix help command gives you this book");
                paginas.add("The /pelrorix settoken command can be used to set the token of your discord bot, example: /pelrorix settoken jifijeiifjsajnjn32irjij.jfiojoijioaj");
                paginas.add("The /pelrorix setshowplayernames command can be used to set if the discord bot will show the names of the players that are online, example: /pelrorix setshowplayernames true");
                paginas.add("The /pelrorix setshowamountofplayers command can be used to set if the discord bot will show how many players are online, example: /pelrorix setshowamountofplayers true");
                helpbookmeta.setPages(paginas);

                helpbookmeta.setTitle("Pelrorix help book");

                helpbook.setItemMeta(helpbookmeta);



                // firstEmpty() returns -1 when no slot is free, so the book is only given to a
                // player, and only when it fits.
                if(!(sender instanceof Player)){
                    sender.sendMessage("Only players can get the help book");
                }else if(getServer().getPlayer(sender.getName()).getInventory().firstEmpty()!=-1) {
                    getServer().getPlayer(sender.getName()).getInventory().addItem(helpbook);
                    System.out.println("gave 1 pelrorix help book to: " + sender.getName());
                    sender.sendMessage("This book contains the help of pelrorix");
                }else{ sender.sendMessage("Your inventory is full, free up some space and use this command again"); }
            }
        }

       // Returns true only for the four known subcommands; any other input returns false, which
       // makes Bukkit show the command's usage text.
       return args.length > 0 && List.of("settoken", "setshowamountofplayers", "setshowplayernames", "help").contains(args[0]);
    }

    @EventHandler
    public void onjoin (PlayerJoinEvent e){
        // The joining player is already in the online list, so the count and names include them
        // without adjustment.
        if(api != null) {
            api = regbot(token, players(gbool(sap), gbool(spn), false, ""));
        }
    }
    @EventHandler
    public void onleave(PlayerQuitEvent e){
        if(api != null) {
            // The quitting player is still in the online list during this event, so domin1 is true
            // and their name is passed to be left out.
            api = regbot(token, players(gbool(sap), gbool(spn), true, e.getPlayer().getName()));
        }
    }

    /**
     * Shuts down the old bot before building the new one, so only one connection is open at a
     * time.
     */
    public JDA regbot(String bottoken, String status){
        if(api!= null){
            api.shutdown();
        }
        JDA localapi = null;

        JDABuilder builder = JDABuilder.createDefault(bottoken);
        // An empty status, for example when both display settings are false, leaves the bot with
        // no activity.
        if(status == null || status.isEmpty()) {
            builder.setActivity(null);
        }else {
            builder.setActivity(Activity.of(Activity.ActivityType.DEFAULT, status));
        }
        try {
            localapi = builder.build();
        } catch (LoginException e) {
            e.printStackTrace();
        }
        return localapi;
    }

    // boolean arg0 is showamountofplayers , boolean arg1 = showplayernames , boolean arg2 is domin1 (subtract one because a player is logging out), arg3 is in case of domin1 the player name that is about to be discarded.
    public String players(Boolean showamountofplayers, Boolean showplayernames, Boolean domin1, String playername){
        // Example with startingmessage "Online:" and three players online: showing the count gives
        // "Online:3", or "Online:2" when one of them is leaving.
        Object[] plrs = getServer().getOnlinePlayers().toArray();
        String total="";

        if(showamountofplayers){
            total+=startingmessage;
            if(domin1) {
                total+=plrs.length-1;
            }else{
                total+=plrs.length;
            }
        }
        if(showplayernames) {
            if (showamountofplayers){
                if(domin1) {
                    // With domin1, one online player means that player is the one leaving, so the
                    // separator is left out when nobody stays.
                    if (getServer().getOnlinePlayers().size() != 1) {
                        total += " : ";
                    }
                }else {
                    if(getServer().getOnlinePlayers().size() !=0) {
                        total += " : ";
                    }
                }
            }else{
                // noplayersmessage is used only when names are shown without a count and nobody
                // remains online.
                if(domin1) {
                    if(getServer().getOnlinePlayers().size() != 1){
                        total += startingmessage + " ";
                    }else {
                        total += noplayersmessage;
                    }
                }else {
                    if(getServer().getOnlinePlayers().size() != 0){
                        total += startingmessage + " ";
                    }else {
                        total += noplayersmessage;
                    }
                }
            }


            // The leaving player's name is skipped by an equals() match against playername; the
            // first name that stays goes without a comma: index 0, or index 1 when index 0 leaves.
            if (domin1) {
                if (getServer().getOnlinePlayers().size() > 1) {
                    boolean firststays = false;
                    for (int i = 0; i < getServer().getOnlinePlayers().size(); i++) {
                        // Each name comes from parsing the player's toString with getname.
                        // Example: players A, B, C with B leaving and both settings on gives
                        // "Online:2 : A,C"; with A leaving, firststays is false and the list
                        // starts at index 1, giving "B,C".
                        String tmp = getname(getServer().getOnlinePlayers().toArray()[i].toString());
                        if (i == 0) {
                            if (!tmp.equals(playername)) {
                                firststays = true;
                            }
                        }

                        if (!tmp.equals(playername)) {
                            if (firststays) {
                                if (i == 0) {
                                    total += tmp;
                                } else {
                                    total += "," + tmp;
                                }
                            } else {
                                if (i == 1) {
                                    total += tmp;
                                } else {
                                    total += "," + tmp;
                                }
                            }
                        }
                    }
                }
            } else {
                // Names of players who stay are joined with ", " here, while the leaving branch
                // above joins them with "," only.
                if (getServer().getOnlinePlayers().size() > 0) {
                    for (int i = 0; i < getServer().getOnlinePlayers().size(); i++) {
                        if (i == 0) {
                            total += getname(getServer().getOnlinePlayers().toArray()[i].toString());
                        } else {
                            total += ", " + getname(getServer().getOnlinePlayers().toArray()[i].toString());
                        }
                    }
                }
            }
        }
        return total;
    }
    /**
     * Recreates config.yml from the defaults if it was deleted, then reads the key; in Bukkit a
     * missing key with no default reads as false.
     */
    public Boolean gbool(String target){
        this.getConfig().options().copyDefaults();
        this.saveDefaultConfig();
        return this.getConfig().getBoolean(target);
    }


    // Extracts the text between the first '=' and the following '}' of a player's toString()
    public static String getname(String obj){
        // Example: "X{name=Steve}" returns "Steve". A string with no '=', or no '}' after it, runs
        // past the end and charAt throws StringIndexOutOfBoundsException.
        Integer done = 0;
        Integer counter = 0;
        ArrayList<Character> tmp = new ArrayList<>();
        while (done==0) {
            // Scanning stops one character after the first '=', so later '=' characters are kept
            // as part of the name.
            if(obj.charAt(counter) == '='){
                done=1;
                counter=counter+1;
            }else{ counter=counter+1;}
        }
        done=0;
        while (done==0){
            // The closing brace is consumed but not copied.
            if(obj.charAt(counter)=='}'){
                done=1;
            }else{
                tmp.add(obj.charAt(counter));
            }
            counter=counter+1;
        }
        return charstostring(tmp);
    }
    /**
     * Appends the characters in list order; an empty list gives "".
     */
    public static String charstostring(ArrayList<Character> array){
        String totstr = "";
        Integer sz = array.size();
        for (Integer index = 0; index != sz; index = index + 1) {
            totstr=totstr + array.get(index);
        }
        return totstr;
    }

    /**
     * Rebuilds config.yml from the bundled defaults while keeping the user's values. Each of the
     * four keys is copied only if present; keys missing before the rewrite take their default
     * values.
     */
    public void updateconfigyml(){
        Boolean hassap = false;
        Boolean hasspn = false;
        Boolean hasnopm = false;
        Boolean hasstm = false;

        Boolean dataspn = true;
        Boolean datasap = true;
        String datanopm ="";
        String datastm = "";

        // All existing values are read into locals first, because deleting the file and reloading
        // below discards the in-memory config.
        if(this.getConfig().contains("noplayersmessage")){
            hasnopm = true;
            datanopm = this.getConfig().getString("noplayersmessage");
        }

        if(this.getConfig().contains("startingmessage")){
            hasstm = true;
            datastm = this.getConfig().getString("startingmessage");
        }


        if(this.getConfig().contains(sap)){
            hassap=true;
            datasap=this.getConfig().getBoolean(sap);
        }
        if(this.getConfig().contains(spn)){
            hasspn=true;
            dataspn=this.getConfig().getBoolean(spn);
        }

        File configFile = new File(this.getDataFolder(), "config.yml");
        // Deleting first makes saveDefaultConfig write a fresh copy of the bundled file instead of
        // skipping an existing one.
        configFile.delete();
        this.saveDefaultConfig();
        this.reloadConfig();
        // BotToken is restored from the token field read in onEnable rather than from the deleted
        // file.
        this.getConfig().set("BotToken", token);
        if(hasnopm){
            this.getConfig().set("noplayersmessage" ,datanopm);
        }
        if(hasstm){
            this.getConfig().set("startingmessage" ,datastm);
        }
        if(hassap){
            this.getConfig().set(sap, datasap);
        }
        if(hasspn){
            this.getConfig().set(spn, dataspn);
        }
        this.saveConfig();
        this.reloadConfig();
    }
    /**
     * The comparison is case-sensitive, so any other spelling yields false.
     */
    public static Boolean strtobool(String bool){
        if (bool.equals("true")){return true;} else{ return false;}
    }
}
