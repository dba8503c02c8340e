// The Wi-Fi share page: lists the folder in the address bar and sends the requests the server
// routes (type=list, download, upload by POST to the folder, createdir, delete, zip).
(function () {
	var folder = decodeURIComponent(location.pathname);
	if (folder.charAt(folder.length - 1) !== "/") {
		folder += "/";
	}
	var folderUrl = folder.split("/").map(encodeURIComponent).join("/");

	function $(id) {
		return document.getElementById(id);
	}

	function show(text) {
		$("message").textContent = text;
	}

	function send(method, url, body, done) {
		var xhr = new XMLHttpRequest();
		xhr.open(method, url);
		xhr.onload = function () {
			var result = null;
			if (xhr.status === 200) {
				try {
					result = JSON.parse(xhr.responseText);
				} catch (e) {
				}
			}
			done(result);
		};
		xhr.onerror = function () {
			done(null);
		};
		xhr.send(body || null);
	}

	function formatSize(size) {
		var units = ["B", "KB", "MB", "GB", "TB"];
		var i = 0;
		while (size >= 1024 && i < units.length - 1) {
			size /= 1024;
			i++;
		}
		return (i === 0 ? size : size.toFixed(1)) + " " + units[i];
	}

	function selectedNames() {
		var names = [];
		var boxes = document.querySelectorAll("#list input[type=checkbox]");
		for (var i = 0; i < boxes.length; i++) {
			if (boxes[i].checked) {
				names.push(boxes[i].value);
			}
		}
		return names;
	}

	function load() {
		// The server decodes "location" twice, so it is encoded twice.
		var url = "/?type=list&location=" + encodeURIComponent(encodeURIComponent(folder));
		send("GET", url, null, function (items) {
			var list = $("list");
			list.innerHTML = "";
			$("all").checked = false;
			if (items === null) {
				show("The folder could not be listed.");
				return;
			}
			items.forEach(function (item) {
				var row = document.createElement("tr");
				var box = document.createElement("input");
				box.type = "checkbox";
				box.value = item.name;
				var link = document.createElement("a");
				link.textContent = item.directory ? item.name + "/" : item.name;
				link.href = folderUrl + encodeURIComponent(item.name) + (item.directory ? "/" : "?type=download");
				var cells = [box, link, document.createTextNode(item.directory ? "" : formatSize(item.size))];
				cells.forEach(function (content, i) {
					var cell = document.createElement("td");
					if (i === 2) {
						cell.className = "size";
					}
					cell.appendChild(content);
					row.appendChild(cell);
				});
				list.appendChild(row);
			});
		});
	}

	$("folder").textContent = folder;
	if (folder === "/") {
		$("up").style.display = "none";
	}

	$("all").onchange = function () {
		var boxes = document.querySelectorAll("#list input[type=checkbox]");
		for (var i = 0; i < boxes.length; i++) {
			boxes[i].checked = $("all").checked;
		}
	};

	$("upload").onsubmit = function (event) {
		event.preventDefault();
		var files = $("files").files;
		if (files.length === 0) {
			return;
		}
		var data = new FormData();
		for (var i = 0; i < files.length; i++) {
			data.append("file", files[i], files[i].name);
		}
		show("Uploading...");
		send("POST", folderUrl, data, function (result) {
			show(result && result.result ? "Uploaded." : "The upload failed.");
			$("files").value = "";
			load();
		});
	};

	$("createdir").onsubmit = function (event) {
		event.preventDefault();
		var name = $("dirname").value;
		if (name === "") {
			return;
		}
		send("POST", folderUrl + "?type=createdir&name=" + encodeURIComponent(name), null, function (result) {
			show(result && result.result ? "" : "The folder could not be created.");
			$("dirname").value = "";
			load();
		});
	};

	$("delete").onclick = function () {
		var names = selectedNames();
		if (names.length === 0 || !confirm("Delete " + names.length + " selected item(s)?")) {
			return;
		}
		send("POST", folderUrl + "?type=delete&names=" + encodeURIComponent(names.join("/")), null, function (result) {
			show(result && result.result ? "" : "Some items could not be deleted.");
			load();
		});
	};

	$("zip").onclick = function () {
		var names = selectedNames();
		if (names.length === 0) {
			return;
		}
		location.href = folderUrl + "?type=zip&names=" + encodeURIComponent(names.join("/"));
	};

	load();
})();
