/*
 * Constants shared by IO and Ident: the CRLF terminator for every line they write, and the numeric
 * server replies of the IRC protocol, grouped as error codes (4xx, 5xx) and command replies and
 * trace or stats replies (2xx, 3xx). IO implements this interface to use the names unqualified;
 * its message loop parses each numeric command to an int and switches on these values.
 */
package com.valvolin.net.irc;

interface Protocol {
	/**
	 * IO.put first turns any embedded CR or LF into spaces and then appends this, so each call
	 * sends exactly one protocol line.
	 */
	String CRLF = "\r\n";
	/**
	 * Declared as short, yet usable as case labels in IO's int switch because they are
	 * compile-time constants; a value can appear only once among those cases.
	 */
	short ERR_NOSUCHNICK = 401;
	short ERR_NOSUCHSERVER = 402;
	short ERR_NOSUCHCHANNEL = 403;
	short ERR_CANNOTSENDTOCHAN = 404;
	short ERR_TOOMANYCHANNELS = 405;
	short ERR_WASNOSUCHNICK = 406;
	short ERR_TOOMANYTARGETS = 407;
	short ERR_NOORIGIN = 409;
	short ERR_NORECIPIENT = 411;
	short ERR_NOTEXTTOSEND = 412;
	short ERR_NOTOPLEVEL = 413;
	short ERR_WILDTOPLEVEL = 414;
	short ERR_UNKNOWNCOMMAND = 421;
	short ERR_NOMOTD = 422;
	short ERR_NOADMININFO = 423;
	short ERR_FILEERROR = 424;
	/**
	 * Codes 431, 432, 433 and 436 all mark the nick as rejected in IO, so connect returns false
	 * and login may retry with a numbered nick.
	 */
	short ERR_NONICKNAMEGIVEN = 431;
	short ERR_ERRONEUSNICKNAME = 432; /* Nick contains ilegal chars */
	short ERR_NICKNAMEINUSE = 433;
	short ERR_NICKCOLLISION = 436;
	short ERR_USERNOTINCHANNEL = 441;
	short ERR_NOTONCHANNEL = 442;
	short ERR_USERONCHANNEL = 443;

	short ERR_NOLOGIN = 444;
	short ERR_SUMMONDISABLED = 445;
	short ERR_USERSDISABLED = 446;	

	short ERR_NOTREGISTERED = 451;
	short ERR_NEEDMOREPARAMS = 461;
	short ERR_ALREADYREGISTRED = 462;
	short ERR_NOPERMFORHOST = 463;
	short ERR_PASSWDMISMATCH	= 464;
	short ERR_YOUREBANNEDCREEP = 465;
	short ERR_KEYSET = 467;
	short ERR_CHANNELISFULL = 471;
	short ERR_UNKNOWNMODE = 472;
	/**
	 * Codes 473 to 475 each make IO report its matching error, send QUIT and disconnect.
	 */
	short ERR_INVITEONLYCHAN = 473;
	short ERR_BANNEDFROMCHAN = 474;
	short ERR_BADCHANNELKEY = 475;
	
	short ERR_NOPRIVILEGES = 481;
	short ERR_CHANOPRIVSNEEDED = 482;
	short ERR_CANTKILLSERVER = 483;
	short ERR_NOOPERHOST = 491;
	short ERR_UMODEUNKNOWNFLAG = 501;
	short ERR_USERSDONTMATCH = 502;

	short RPL_NONE = 300;
	short RPL_USERHOST = 302;
	short RPL_ISON = 303;
	short RPL_AWAY = 301;
	short RPL_UNAWAY = 305;
	short RPL_NOWAWAY = 306;
	short RPL_WHOISUSER = 311;
	short RPL_WHOISSERVER = 312;
	short RPL_WHOISOPERATOR = 313;
	short RPL_WHOISIDLE = 317;
	short RPL_ENDOFWHOIS = 318;
	short RPL_WHOISCHANNELS = 319;
	short RPL_WHOWASUSER = 314;
	short RPL_ENDOFWHOWAS = 369;
	short RPL_LISTSTART = 321;
	short RPL_LIST = 322;
	
	short RPL_LISTEND = 323;
	short RPL_CHANNELMODEIS = 324;
	/**
	 * For 332 the text after the first colon becomes topic data; 331 only moves positions and
	 * reports nothing.
	 */
	short RPL_NOTOPIC = 331;
	short RPL_TOPIC = 332;
	short RPL_INVITING = 341;
	short RPL_SUMMONING = 342;
	short RPL_VERSION = 351;
	short RPL_WHOREPLY = 352;
	/**
	 * 353 fills the channel's user list, and 366 publishes it through doneUserList.
	 */
	short RPL_NAMREPLY = 353;
	short RPL_ENDOFWHO = 315;
	short RPL_ENDOFNAMES = 366;
	short RPL_LINKS = 364;
	short RPL_ENDOFLINKS = 365;
	short RPL_BANLIST = 367;
	short RPL_ENDOFBANLIST = 368;
	short RPL_INFO = 371;
	short RPL_ENDOFINFO = 374;
	short RPL_MOTDSTART = 375;
	short RPL_MOTD = 372;
	short RPL_ENDOFMOTD = 376;
	short RPL_YOUREOPER = 381;
	short RPL_REHASHING = 382;
	short RPL_TIME = 391;
	short RPL_USERSSTART = 392;
	short RPL_USERS = 393;
	short RPL_ENDOFUSERS = 394;
	short RPL_NOUSERS = 395;
	
	/*
	 * Reply codes that are used for traceing.
	 */
	short RPL_TRACELINK = 200;
	/**
	 * IO has no case for the trace and stats codes, so such a reply reaches its default branch,
	 * which forwards the raw line only if it contains the start channel name.
	 */
	short RPL_TRACECONNECTING = 201;
	short RPL_TRACEHANDSHAKE = 202;
	short RPL_TRACEUNKNOWN = 203;
	short RPL_TRACEOPERATOR = 204;
	short RPL_TRACEUSER = 205;
	short RPL_TRACESERVER = 206;
	short RPL_TRACENEWTYPE = 208;
	short RPL_TRACELOG = 261;
	short RPL_STATSLINKINFO = 211;
	short RPL_STATSCOMMANDS = 212;
	short RPL_STATSCLINE = 213;
	short RPL_STATSNLINE = 214;
	short RPL_STATSILINE = 215;
	short RPL_STATSKLINE = 216;
	short RPL_STATSYLINE = 218;
	short RPL_ENDOFSTATS = 219;
	short RPL_STATSLLINE = 241;
	short RPL_STATSUPTIME = 242;
	short RPL_STATSOLINE = 243;
	short RPL_STATSHLINE = 244;
	short RPL_UMODEIS = 221;
	short RPL_LUSERCLIENT = 251;
	short RPL_LUSEROP = 252;
	short RPL_LUSERUNKNOWN = 253;
	short RPL_LUSERCHANNELS = 254;
	short RPL_LUSERME = 255;
	short RPL_ADMINME = 256;
	short RPL_ADMINLOC1 = 257;
	short RPL_ADMINLOC2 = 258;
	short RPL_ADMINEMAIL = 259;

}
