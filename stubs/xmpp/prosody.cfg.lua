-- Stand-in part: prosody config for the chat server (loopback only; paths and port come from run.sh's environment).
run_as_root = true
interfaces = { "127.0.0.1" }
c2s_ports = { tonumber(ENV_XMPP_PORT) }
c2s_direct_tls_ports = {}
component_ports = {}
http_ports = {}
https_ports = {}
data_path = ENV_XMPP_DIR .. "/data"
pidfile = ENV_XMPP_DIR .. "/prosody.pid"
log = { info = ENV_XMPP_DIR .. "/prosody.log" }
plugin_paths = { ENV_XMPP_PLUGINS }
certificates = ENV_XMPP_DIR .. "/certs"
ssl = { certificate = ENV_XMPP_DIR .. "/certs/exampleco.crt", key = ENV_XMPP_DIR .. "/certs/exampleco.key" }
c2s_require_encryption = true
authentication = "internal_hashed"
storage = "internal"
modules_enabled = { "roster", "saslauth", "tls", "disco", "ping", "posix" }
modules_disabled = { "s2s", "s2s_auth_certs" }

VirtualHost "exampleco"

-- Group messages: <roomId>@group.exampleco is fanned out to the room's members (mod_group_fanout.lua).
Component "group.exampleco" "group_fanout"
	group_fanout_members_url = ENV_XMPP_STUB_URL .. "/stub/roomMembers?roomId="
