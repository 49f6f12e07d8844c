-- Stand-in part: copies a message sent to <roomId>@group.<host> to every room member but the sender.
local http = require "net.http";
local json = require "util.json";
local jid = require "util.jid";
local st = require "util.stanza";
local user_exists = require "core.usermanager".user_exists;

local members_url = module:get_option_string("group_fanout_members_url");
local user_host = module.host:match("^[^.]+%.(.+)$");
local bare_sessions = prosody.bare_sessions;

-- Online resources get the copy at once; an offline member gets it from offline storage at next login.
local function deliver(stanza, member, origin)
	local bare = member .. "@" .. user_host;
	local user = bare_sessions[bare];
	if user then
		for _, session in pairs(user.sessions) do
			local copy = st.clone(stanza);
			copy.attr.to = session.full_jid;
			module:send(copy);
		end
	elseif user_exists(member, user_host) then
		local copy = st.clone(stanza);
		copy.attr.to = bare;
		prosody.hosts[user_host].events.fire_event("message/offline/handle", { username = member, origin = origin, stanza = copy });
	end
end

module:hook("message/bare", function(event)
	local origin, stanza = event.origin, event.stanza;
	local room = jid.node(stanza.attr.to);
	if not room or stanza.attr.type == "error" then return true; end
	local sender = jid.node(stanza.attr.from);
	http.request(members_url .. http.urlencode(room), nil, function(body, code)
		local members = code == 200 and json.decode(body);
		if type(members) ~= "table" then
			module:log("error", "Members of room %s not loaded: %s %s", room, tostring(code), tostring(body));
			return;
		end
		for _, member in ipairs(members) do
			member = tostring(member);
			if member ~= sender then
				deliver(stanza, member, origin);
			end
		end
	end);
	return true;
end);
