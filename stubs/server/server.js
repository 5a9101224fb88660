// The app's servers on this machine, in one Node process on 127.0.0.1:1337:
// - /parse: the real Parse Server (MoreAppsData rows), on PostgreSQL, files on disk.
// - /cpanel/index.php?/api/setAlerts: stand-in for the alerts server that GCMIntentService
//   reports push registrations to. It records each one and answers {"success": true}, or false
//   when device_token or device_id is missing. GET /registrations lists what it recorded.
const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

const port = Number(process.env.PORT || 1337);
const registrations = [];

async function main() {
  const app = express();
  const api = new ParseServer({
    databaseURI: process.env.DATABASE_URI || 'postgres://photomirror:photomirror@127.0.0.1:5432/photomirror',
    appId: 'photomirror',
    masterKey: process.env.MASTER_KEY || 'photomirror-master',
    serverURL: `http://127.0.0.1:${port}/parse`,
    filesAdapter: new FSFilesAdapter({ filesSubDirectory: 'photomirror' }),
    // The app saves a new class and uploads files without a user.
    allowClientClassCreation: true,
    fileUpload: { enableForPublic: true, enableForAnonymousUser: true },
  });
  await api.start();
  app.use('/parse', api.app);

  app.post('/cpanel/index.php', express.urlencoded({ extended: false }), (req, res) => {
    if (!('/api/setAlerts' in req.query)) {
      return res.status(404).json({ error: 'unknown api' });
    }
    const form = req.body || {};
    const success = Boolean(form.device_token && form.device_id);
    if (success) {
      registrations.push({ ...form });
    }
    res.json({ success });
  });
  app.get('/registrations', (req, res) => res.json(registrations));

  app.listen(port, '127.0.0.1', () => console.log(`listening on 127.0.0.1:${port}`));
}

main().catch((e) => {
  console.error(e);
  process.exit(1);
});
