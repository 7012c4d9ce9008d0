// Stand-in script of the web project's frontend.
console.log("IS241 frontend stand-in loaded");
